/*
 * Parameter annotation with no members, kept at runtime; only its presence on a parameter can be
 * detected.
 */
package com.fendabex.adiscope.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParameterMarker {
}
