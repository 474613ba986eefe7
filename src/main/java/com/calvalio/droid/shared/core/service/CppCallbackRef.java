/*
 * Holds a pointer value. The synchronized release() returns it and sets it to 0, so only the first
 * caller gets it.
 */
package com.calvalio.droid.shared.core.service;

public class CppCallbackRef {
    private long pointer;

    public CppCallbackRef(long pointer) {
        this.pointer = pointer;
    }

    public synchronized long release() {
        long value = pointer;
        pointer = 0;
        return value;
    }
}
