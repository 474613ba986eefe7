package com.calvalio.droid.shared.util;

/**
 * Class representing one diff operation.
 */
public enum DiffMatchPatch$Operation  {
    /**
     * Delete operation.
     */
    DELETE,
    /**
     * Insert operation.
     */
    INSERT,
    /**
     * Equality operation.
     */
    EQUAL
}
