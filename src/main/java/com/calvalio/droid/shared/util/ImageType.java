/*
 * Icon variants for IconRepository; RouteImageSpan tints only MONO icons.
 */
package com.calvalio.droid.shared.util;

public enum ImageType {
    MONO,
    COLOR_LIGHT,
    COLOR_DARK,
    FLOATING
}
