package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.jobs.FileStorageMigrationExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * {@link SimpleFileStorage} allows files to be read from, written to, deleted and listed.
 * Every operation waits for a running file storage migration to finish first.
 */
public class SimpleFileStorage implements PlatformPlainFileStorage {

    private final FullyAtomicFile.Factory fullyAtomicFileFactory;
    private final FileStorageMigrationExecutor fileStorageMigrationExecutor;

    /**
     * Package-private, so instances can only be created from within this package.
     */
    SimpleFileStorage(
            FullyAtomicFile.Factory fullyAtomicFileFactory,
            FileStorageMigrationExecutor fileStorageMigrationExecutor
    ) {
        this.fullyAtomicFileFactory = fullyAtomicFileFactory;
        this.fileStorageMigrationExecutor = fileStorageMigrationExecutor;
    }

    /**
     * Reads, writes, deletes and listings go through the atomic wrapper; existence checks and
     * dates use the plain File.
     */
    private FullyAtomicFile getAtomicFile(String absoluteFilename) {
        return fullyAtomicFileFactory.create(
                getFile(absoluteFilename)
        );
    }

    private File getFile(String absoluteFilename) {
        return new File(absoluteFilename);
    }

    private File getFile(String absoluteDirectoryName, String basicFilename) {
        return new File(absoluteDirectoryName, basicFilename);
    }

    /**
     * Returns whether the file with the specified name exists.
     *
     * @param absoluteFilename the absolute filename.
     * @return whether the file exists.
     */
    public boolean containsFile(String absoluteFilename) {
        fileStorageMigrationExecutor.waitForMigrationToFinish();
        return getFile(absoluteFilename).exists();
    }

    /**
     * Deletes the specified file.
     *
     * @throws FileStorageException if the specified file could not be deleted.
     *
     * @param absoluteFilename the absolute filename.
     */
    public void deleteFile(String absoluteFilename) throws FileStorageException {
        // This wait also runs once per file when called from deleteFiles.
        fileStorageMigrationExecutor.waitForMigrationToFinish();
        final FullyAtomicFile atomicFile = getAtomicFile(absoluteFilename);

        try {
            // A false return from delete is reported as an exception rather than ignored.
            if (!atomicFile.delete()) {
                throw new FileStorageException(
                        String.format("Couldn't delete file %s.", absoluteFilename)
                );
            }
        } catch (IOException | SecurityException e) {
            throw new FileStorageException("Failed deleting file", e);
        }
    }

    /**
     * Deletes all files in the specified directory.
     *
     * @throws FileStorageException if the specified files could not be deleted.
     * @param absoluteDirectoryname the absolute directory.
     */
    public void deleteFiles(String absoluteDirectoryname) throws FileStorageException {
        fileStorageMigrationExecutor.waitForMigrationToFinish();
        // A missing directory gives an empty list here, so nothing is deleted and nothing is
        // thrown.
        final List<String> filesInDirectory = listFiles(absoluteDirectoryname);

        // Stops at the first file that fails; files deleted before it stay deleted and later ones
        // are kept.
        for (String basicFilename : filesInDirectory) {
            final File fileToProcess = getFile(absoluteDirectoryname, basicFilename);
            // listFiles returns basic names, so each is joined with the directory before deleting.
            final String absoluteFilename = fileToProcess.getAbsolutePath();
            deleteFile(absoluteFilename);
        }
    }

    /**
     * Returns the data stored in the specified file.
     *
     * @throws FileStorageException if the specified file could not be read.
     *
     * @param absoluteFilename the absolute filename.
     * @return the data in the specified file.
     */
    public byte[] getFileContents(String absoluteFilename)
            throws FileStorageException {
        fileStorageMigrationExecutor.waitForMigrationToFinish();
        final FullyAtomicFile atomicFile = getAtomicFile(absoluteFilename);

        try {
            return atomicFile.readFully();
        } catch (IOException | SecurityException e) {
            throw new FileStorageException("Failed reading file", e);
        }
    }

    /**
     * Returns the Date at which the specified file was last modified.
     *
     * @throws FileStorageException if the specified file does not exist or could not be accessed.
     *
     * @param absoluteFilename the absolute filename.
     * @return A Date representing the last modified date.
     */
    public Date getLastModifiedDate(String absoluteFilename) throws FileStorageException {
        fileStorageMigrationExecutor.waitForMigrationToFinish();

        final File file = getFile(absoluteFilename);

        try {
            // File.lastModified returns 0 for a missing file, so existence is checked first to
            // avoid returning the epoch as a date.
            if (!file.exists()) {
                throw new FileStorageException("File does not exist");
            }

            return new Date(file.lastModified());
        } catch (SecurityException e) {
            throw new FileStorageException("Failed to get file data", e);
        }
    }

    /**
     * List all the files in the specified directory.
     * The contents is returned as a list of basic filenames; a missing directory gives an empty list.
     *
     * @throws FileStorageException if the directory could not be read.
     *
     * @param absoluteDirectoryName the absolute directory
     * @return the basic filenames of the files inside the specified directory.
     */
    public List<String> listFiles(String absoluteDirectoryName) throws FileStorageException {
        fileStorageMigrationExecutor.waitForMigrationToFinish();
        final File directory = getFile(absoluteDirectoryName);
        final FullyAtomicFile atomicFile = fullyAtomicFileFactory.create(directory);

        if (!atomicFile.exists()) {
            return new LinkedList<String>();
        }

        try {
            return atomicFile.listFiles();
        } catch (IOException | SecurityException e) {
            throw new FileStorageException("Failed listing files in directory", e);
        }
    }

    /**
     * Save the data to the specified file.
     *
     * @throws FileStorageException if the data could not be saved to the specified file.
     *
     * @param absoluteFilename the absolute filename.
     * @param contents the data for the file.
     */
    public void saveFileContents(String absoluteFilename,
               byte[] contents) throws FileStorageException {
        fileStorageMigrationExecutor.waitForMigrationToFinish();
        final FullyAtomicFile atomicFile = getAtomicFile(absoluteFilename);

        // Ensure the parent directory exists.
        final File parentFile = atomicFile.getParentFile();

        // getParentFile is null for a name with no directory part. The result of mkdirs is
        // ignored; if the directory cannot be made, the write below fails and is reported instead.
        if (parentFile != null) {
            parentFile.mkdirs();
        }

        try {
            atomicFile.writeFully(contents);
        } catch (IOException | SecurityException | FileStorageException e) {
            throw new FileStorageException("Failed writing to file", e);
        }

    }
}
