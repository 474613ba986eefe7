/*
 * Moves the SDK's files out of the app's files directory into pathToJustrideDirectory once,
 * guarded by the version that StorageVersionIO keeps. migrate reads that version, renames each
 * entry of the old folder into the target, and writes CURRENT_VERSION only after every move has
 * succeeded.
 */
package com.belsavik.justride.sdk.platform.storage;

import android.content.Context;

import com.belsavik.justride.sdk.crypto.StringObfuscator;
import com.belsavik.justride.sdk.jobs.config.PrependBrandFunction;

import java.io.File;

/**
 * Moves the files of the old SDK folder (under the app's backed-up files) into the SDK folder (out
 * of backups) once, then records
 * storage version 1 so it never runs again.
 */
public class MigrateToJustrideFolderJob {

    /**
     * Any stored version at or above this, including a later one, makes migrate return straight
     * away.
     */
    static final int CURRENT_VERSION = 1;

    private final Context context;
    private final PrependBrandFunction prependBrandFunction;
    private final StringObfuscator stringObfuscator;
    private final String pathToJustrideDirectory;
    private final StorageVersionIO storageVersionIO;

    public MigrateToJustrideFolderJob(final Context context,
                                      final PrependBrandFunction prependBrandFunction,
                                      final StringObfuscator stringObfuscator,
                                      final String pathToJustrideDirectory,
                                      final StorageVersionIO storageVersionIO) {
        this.context = context;
        this.prependBrandFunction = prependBrandFunction;
        this.stringObfuscator = stringObfuscator;
        this.pathToJustrideDirectory = pathToJustrideDirectory;
        this.storageVersionIO = storageVersionIO;
    }

    public void migrate() throws FileStorageException {
        if (storageVersionIO.readVersion() >= CURRENT_VERSION) {
            return;
        }
        final File oldFolder = new File(context.getFilesDir(), Folder.getJustrideFolderName());
        // This is null when the old folder doesn't exist or isn't a directory; nothing is moved
        // then, but the version is still recorded.
        final File[] files = oldFolder.listFiles();
        if (files != null) {
            final File target = new File(pathToJustrideDirectory);
            target.mkdirs();
            for (final File file : files) {
                // Each entry keeps its name; a failed rename throws before the version is written,
                // so the next call retries with the entries still left in the old folder.
                if (!file.renameTo(new File(target, file.getName()))) {
                    throw new FileStorageException("Couldn't move " + file.getName());
                }
            }
        }
        storageVersionIO.writeVersion(CURRENT_VERSION);
    }
}
