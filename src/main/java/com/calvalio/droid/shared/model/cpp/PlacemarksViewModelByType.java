/*
 * Pairs an array of PlacemarkViewModel with a view model type decoded from its ordinal; typeInt
 * must index PlacemarkViewModelType.values(), or the constructor throws
 * ArrayIndexOutOfBoundsException.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;

public class PlacemarksViewModelByType {
    private PlacemarkViewModel.PlacemarkViewModelType viewModelType;
    private PlacemarkViewModel[] viewModels;

    public PlacemarksViewModelByType(int typeInt, PlacemarkViewModel[] viewModels) {
        this.viewModelType = PlacemarkViewModel.PlacemarkViewModelType.values()[typeInt];
        this.viewModels = viewModels;
    }

    public PlacemarkViewModel.PlacemarkViewModelType getViewModelType() {
        return viewModelType;
    }

    public PlacemarkViewModel[] getViewModels() {
        return viewModels;
    }
}
