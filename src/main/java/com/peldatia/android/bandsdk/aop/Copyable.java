/*
 * Implemented by arguments that AsyncCallbackAdvice may replace with a copy before the background
 * call.
 */
package com.peldatia.android.bandsdk.aop;

public interface Copyable {
    Object getCopy();
}
