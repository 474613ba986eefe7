/*
 * Assigns services straight into a ProfileViewModel's fields, one static setter each; the user
 * account service goes into the field named firestoreService and the profile service into service.
 */
package app.profile;

import com.calvalio.droid.profile.service.ProfileBusinessService;
import com.calvalio.droid.profile.viewmodel.ProfileViewModel;
import com.calvalio.droid.shared.service.UserAccountBusinessService;

public final class ProfileModelSetters {
    public static void setUserAccountService(ProfileViewModel model, UserAccountBusinessService service) {
        model.firestoreService = service;
    }

    public static void setProfileService(ProfileViewModel model, ProfileBusinessService service) {
        model.service = service;
    }
}
