/*
 * Gives the JVM's default locale, read anew on every call.
 */
package com.belsavik.justride.sdk.helpers;

import java.util.Locale;

public class LocaleProvider {
    public Locale provide() {
        return Locale.getDefault();
    }
}
