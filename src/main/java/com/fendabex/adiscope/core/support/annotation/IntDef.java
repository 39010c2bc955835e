package com.fendabex.adiscope.core.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an annotation whose integer values should be one of the listed constants;
 * with flag set, the constants may be combined as flags.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE})
public @interface IntDef {
	// The allowed constants. An empty array lists none.
	long[] value() default {};

	// When true, values may be bitwise OR combinations of the listed constants.
	boolean flag() default false;
}
