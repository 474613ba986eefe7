/*
 * Copies one file bundled in the app's assets to a file on disk through a 1 KB buffer, reporting
 * the outcome as a boolean instead of throwing.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    /**
     * Creates or overwrites targetFile. On any failure, such as a missing asset or an unwritable
     * target, the opened streams are closed and false is returned; bytes already written stay in
     * the target.
     */
    public static boolean copyAsset(Context context, String assetName, File targetFile) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetName);
            out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int read;
            // read gives -1 at the end of the asset; writing only the bytes read keeps the last
            // short chunk unpadded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }

            return false;
        }
    }
}
