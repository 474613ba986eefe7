package com.belsavik.justride.sdk.ui.configuration;

/**
 * How the SDK's own screens look, as the client app sets it. The app sets nothing, so the
 * screens use the SDK's resources as they are.
 */
public class UiConfiguration {
}
