package com.belsavik.justride.sdk.jobs

import com.belsavik.justride.sdk.platform.storage.FileStorageException
import com.belsavik.justride.sdk.platform.storage.MigrateToJustrideFolderJob

import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

/**
 * Executes migration of file storage asynchronously and allows one such migration to be waited
 * for.
 *
 * Callers start the migration with [startAsyncMigration] and then call
 * [waitForMigrationToFinish] before relying on the migrated storage.
 */
internal class FileStorageMigrationExecutor(
        private val migrateToJustrideFolderJob: MigrateToJustrideFolderJob
) {

    /**
     * The job's FileStorageException is returned as the task's value rather than thrown, so it
     * reaches waiters as a plain result instead of inside an ExecutionException.
     */
    private val migrationFutureTask: FutureTask<FileStorageException?> = FutureTask(Callable {
        try {
            migrateToJustrideFolderJob.migrate()
            null
        } catch (fileStorageException: FileStorageException) {
            fileStorageException
        }
    })

    /**
     * Start the migration asynchronously on its own single-thread executor.
     *
     * The underlying task only runs once, so later calls do not repeat the migration.
     */
    fun startAsyncMigration() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(migrationFutureTask)
        executor.shutdown()
    }

    /**
     * Wait here for the started migration job to finish performing.
     *
     * @throws FileStorageException if something went wrong with the file storage migration.
     */
    @Throws(FileStorageException::class)
    fun waitForMigrationToFinish() {
        try {
            // get blocks until the task has run. A returned exception, or any other failure such
            // as interruption, is rethrown wrapped in one new FileStorageException.
            migrationFutureTask.get()?.also { throw it }
        } catch (e: Exception) {
            throw FileStorageException("Failed storage migration", e)
        }
    }
}
