package com.calvalio.droid.shared.core.service;

import androidx.lifecycle.r_2;

/**
 * Adds no members and holds no state of its own.
 */
public class MapBusinessViewModel extends r_2 {
}
