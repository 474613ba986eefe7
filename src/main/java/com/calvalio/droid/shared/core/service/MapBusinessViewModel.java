/*
 * Declares an empty LifecycleService subclass with no members of its own.
 */
package com.calvalio.droid.shared.core.service;

import androidx.lifecycle.LifecycleService;

public class MapBusinessViewModel extends LifecycleService {
}
