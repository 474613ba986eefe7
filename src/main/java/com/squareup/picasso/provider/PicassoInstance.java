/*
 * Builds a single Picasso on first use, with double-checked locking on the class, from the context
 * held by PicassoContentProvider. The field is volatile so the built instance is visible to other
 * threads.
 */
package com.squareup.picasso.provider;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Provides a lazily created global instance of Picasso.
 */
public final class PicassoInstance {
    private static volatile Picasso instance;

    public static Picasso get() {
        if (instance == null) {
            synchronized (PicassoInstance.class) {
                if (instance == null) {
                    Context context = PicassoContentProvider.context;
                    if (context == null) {
                        // Thrown if called before the provider has stored a context.
                        throw new IllegalStateException("context == null");
                    }
                    instance = new Picasso.Builder(context).build();
                }
            }
        }

        return instance;
    }
}
