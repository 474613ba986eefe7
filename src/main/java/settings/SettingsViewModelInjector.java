package settings;

import app.settings.SettingsViewModel;

import com.calvalio.droid.shared.service.UserAccountBusinessService;

public final class SettingsViewModelInjector {
    /**
     * Fills the view model's injected account service, read once its init block has asked for
     * injection.
     */
    public static void setUserAccountService(SettingsViewModel instance, UserAccountBusinessService service) {
        instance.setFirestoreService(service);
    }
}
