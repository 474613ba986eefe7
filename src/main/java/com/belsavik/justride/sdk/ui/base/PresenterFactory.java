package com.belsavik.justride.sdk.ui.base;

/**
 * Marks the factories of the SDK screens' presenters, bound in the service locator.
 */
public interface PresenterFactory {
}
