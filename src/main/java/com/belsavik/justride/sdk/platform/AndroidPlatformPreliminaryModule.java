/*
 * Module whose services need no locator lookups: it resolves nothing from serviceLocator, so it
 * can populate before modules that do. It registers the SDK folder path as a String under the name
 * pathToJustrideDirectory, plus UUID, time, event-bus and job-executor services. The folder path
 * is only computed here, not created.
 */
package com.belsavik.justride.sdk.platform;

import android.app.Application;

import com.belsavik.justride.sdk.platform.crypto.UUIDGenerator;
import com.belsavik.justride.sdk.platform.events.EventBus;
import com.belsavik.justride.sdk.platform.jobs.AndroidJobExecutor;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.io.File;
import java.util.Map;

/**
 * Platform services that need nothing else: where the SDK keeps its files, ids, time, events and
 * background jobs.
 */
public class AndroidPlatformPreliminaryModule extends Module {

    private final Application application;

    public AndroidPlatformPreliminaryModule(final Application application) {
        this.application = application;
    }

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // Android's no-backup files directory is excluded from automatic backup.
        final File justrideFolder = new File(application.getNoBackupFilesDir(), Folder.getJustrideFolderName());
        addToMap(dependencies, justrideFolder.getAbsolutePath(), "pathToJustrideDirectory");
        addToMap(dependencies, new UUIDGenerator());
        addToMap(dependencies, new CurrentTimeProvider());
        addToMap(dependencies, new EventBus());
        addToMap(dependencies, new AndroidJobExecutor());
    }
}
