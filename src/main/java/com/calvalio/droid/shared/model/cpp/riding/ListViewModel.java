/*
 * Pairs a loading flag with the array of leg view models shown in a list.
 */
package com.calvalio.droid.shared.model.cpp.riding;

public class ListViewModel {
    public boolean loading;
    public BasicLegViewModel[] legs;

    public ListViewModel(boolean loading, BasicLegViewModel[] dummyLegs) {
        this.loading = loading;
        this.legs = dummyLegs;
    }
}
