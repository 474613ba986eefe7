package com.belsavik.justride.sdk.platform.storage;

import android.content.Context;

import com.belsavik.justride.sdk.crypto.StringObfuscator;
import com.belsavik.justride.sdk.jobs.FileStorageMigrationExecutor;
import com.belsavik.justride.sdk.jobs.config.PrependBrandFunction;
import com.belsavik.justride.sdk.jobs.storage.DeleteOldCachedFilesJob;
import com.belsavik.justride.sdk.platform.crypto.UUIDGenerator;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;

import java.io.File;
import java.util.Map;

/**
 * A {@link com.belsavik.justride.sdk.service_locator.module.Module} intended for use
 * in an Android environment, providing storage implementations, that uses the cache directory to
 * write content to.
 */
public class AndroidStorageModule extends com.belsavik.justride.sdk.service_locator.module.Module {

    private Context applicationContext;

    public AndroidStorageModule(final Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator,
                                        final Map<Binding, Object> dependencies) {

        // Content is stored in a folder inside the cache directory.
        final File justrideFolder = new File(applicationContext.getCacheDir(), Folder.getJustrideFolderName());
        // mkdir's result is ignored: on later launches the folder already exists and mkdir returns
        // false, which is harmless here.
        justrideFolder.mkdir();

        final FullyAtomicFile.Factory fullyAtomicFileFactory = new FullyAtomicFile.Factory(
            justrideFolder,
                serviceLocator.get(UUIDGenerator.class)
        );

        final DeleteOldCachedFilesJob deleteOldCachedFilesJob = new DeleteOldCachedFilesJob(justrideFolder);


        // The version file location comes from the locator's path string, not from justrideFolder
        // computed above.
        final StorageVersionIO storageVersionIO = new StorageVersionIO(
                serviceLocator.get(String.class, "pathToJustrideDirectory"),
                fullyAtomicFileFactory,
                serviceLocator.get(PrependBrandFunction.class),
                serviceLocator.get(StringObfuscator.class)
        );

        final MigrateToJustrideFolderJob migrateToJustrideFolderJob = new MigrateToJustrideFolderJob(applicationContext,
                serviceLocator.get(PrependBrandFunction.class),
                serviceLocator.get(StringObfuscator.class),
                serviceLocator.get(String.class, "pathToJustrideDirectory"),
                        storageVersionIO
        );

        // The migration job reaches file storage only through this executor, which
        // SimpleFileStorage receives below.
        final FileStorageMigrationExecutor executor = new FileStorageMigrationExecutor(migrateToJustrideFolderJob);

        // Each storage layer wraps the previous one, so this construction order cannot be
        // reversed.
        final SimpleFileStorage internalFileStorage = new SimpleFileStorage(fullyAtomicFileFactory, executor);

        final ObfuscatedFileStorage obfuscatedFileStorage = new ObfuscatedFileStorage(
                internalFileStorage,
                serviceLocator.get(StringObfuscator.class),
                serviceLocator.get(String.class, "pathToJustrideDirectory")
        );

        final BrandedFileStorage fileStorage = new BrandedFileStorage(
                obfuscatedFileStorage,
                serviceLocator.get(PrependBrandFunction.class)
        );

        addToMap(dependencies, fullyAtomicFileFactory);
        addToMap(dependencies, deleteOldCachedFilesJob);
        addToMap(dependencies, storageVersionIO);
        addToMap(dependencies, migrateToJustrideFolderJob);
        addToMap(dependencies, executor);
        addToMap(dependencies, fileStorage);
        addToMap(dependencies, internalFileStorage);
    }

}
