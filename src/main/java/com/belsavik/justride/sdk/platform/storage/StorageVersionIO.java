package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.crypto.StringObfuscator;
import com.belsavik.justride.sdk.jobs.config.PrependBrandFunction;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the version of the brand's file storage layout (0 when none was written).
 */
public class StorageVersionIO {

    private final String rootPath;
    private final FullyAtomicFile.Factory fullyAtomicFileFactory;
    private final PrependBrandFunction prependBrandFunction;
    private final StringObfuscator stringObfuscator;

    public StorageVersionIO(final String rootPath,
                            final FullyAtomicFile.Factory fullyAtomicFileFactory,
                            final PrependBrandFunction prependBrandFunction,
                            final StringObfuscator stringObfuscator) {
        this.rootPath = rootPath;
        this.fullyAtomicFileFactory = fullyAtomicFileFactory;
        this.prependBrandFunction = prependBrandFunction;
        this.stringObfuscator = stringObfuscator;
    }

    private FullyAtomicFile versionFile() {
        final String name = stringObfuscator.obfuscate(prependBrandFunction.apply(Filenames.getFileStorageVersionFilename()));
        return fullyAtomicFileFactory.create(new File(rootPath, name));
    }

    public int readVersion() throws FileStorageException {
        final FullyAtomicFile file = versionFile();
        if (!file.exists()) {
            // A missing file counts as version 0, which is below
            // MigrateToJustrideFolderJob.CURRENT_VERSION, so the migration runs.
            return 0;
        }
        try {
            // Whitespace is trimmed, so "1\n" reads as 1; an empty file or text such as "x" fails
            // parsing and, like an I/O error, surfaces as FileStorageException with the cause
            // kept.
            return Integer.parseInt(new String(file.readFully(), StandardCharsets.UTF_8).trim());
        } catch (IOException | NumberFormatException e) {
            throw new FileStorageException("Failed reading the storage version", e);
        }
    }

    public void writeVersion(final int version) throws FileStorageException {
        final FullyAtomicFile file = versionFile();
        // writeFully creates only its own temp folder, so the version file's parent is created
        // here; otherwise the rename into it would fail.
        final File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            file.writeFully(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new FileStorageException("Failed writing the storage version", e);
        }
    }
}
