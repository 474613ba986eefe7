/*
 * Wraps one target File so its contents are read whole and replaced by writing a synced temporary
 * copy and renaming it over the target. A Factory carries the temp folder and UUIDGenerator, so
 * every file it creates puts its temp copies in that shared folder under fresh random names.
 * Reads, listing and deletion act on the target directly.
 */
package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.platform.crypto.UUIDGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A file whose contents are replaced all at once: a write goes to a uniquely named temporary file
 * in the SDK folder, which is then renamed over the target, so a reader sees the old or the new
 * contents, never a part.
 */
public class FullyAtomicFile {

    private final File file;
    private final File tempFolder;
    private final UUIDGenerator uuidGenerator;

    private FullyAtomicFile(final File file, final File tempFolder, final UUIDGenerator uuidGenerator) {
        this.file = file;
        this.tempFolder = tempFolder;
        this.uuidGenerator = uuidGenerator;
    }

    public boolean exists() {
        return file.exists();
    }

    public File getParentFile() {
        return file.getParentFile();
    }

    /**
     * Returns true when the file is already absent, and false only when an existing file couldn't
     * be removed, such as a non-empty directory.
     */
    public boolean delete() throws IOException {
        return !file.exists() || file.delete();
    }

    public byte[] readFully() throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            // The array is sized from the length when the file is opened; if read hits the end
            // early, say after 3 of 10 bytes, only those 3 bytes are returned.
            final byte[] contents = new byte[(int) file.length()];
            int read = 0;
            while (read < contents.length) {
                final int n = in.read(contents, read, contents.length - read);
                if (n < 0) {
                    return Arrays.copyOf(contents, read);
                }
                read += n;
            }
            return contents;
        }
    }

    public List<String> listFiles() throws IOException {
        final String[] names = file.list();
        // File.list returns null for a missing path or a plain file, which becomes an IOException
        // here.
        if (names == null) {
            throw new IOException("Not a directory: " + file);
        }
        return new ArrayList<>(Arrays.asList(names));
    }

    public void writeFully(final byte[] contents) throws IOException {
        // Only the temp folder is created here; the target's parent folder must already exist for
        // the rename to succeed.
        tempFolder.mkdirs();
        final File temp = new File(tempFolder, uuidGenerator.generateUUID() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(contents);
            // The bytes are forced to disk before the rename, so the target name is switched only
            // after the new contents are stored.
            out.getFD().sync();
        }
        // renameTo reports failure by returning false, not by throwing; the temp copy is then
        // deleted so it doesn't linger in the temp folder.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Couldn't replace " + file);
        }
    }

    public static class Factory {
        private final File tempFolder;
        private final UUIDGenerator uuidGenerator;

        public Factory(final File tempFolder, final UUIDGenerator uuidGenerator) {
            this.tempFolder = tempFolder;
            this.uuidGenerator = uuidGenerator;
        }

        public FullyAtomicFile create(final File file) {
            return new FullyAtomicFile(file, tempFolder, uuidGenerator);
        }
    }
}
