/*
 * Marker for methods and constructors, kept in class files but not visible to runtime reflection.
 */
package com.calvalio.droid.shared.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(value = {ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface CppReference {
}
