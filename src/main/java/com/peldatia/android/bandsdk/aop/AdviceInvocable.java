/*
 * Lets an advice ask whether the invocation target is ready for calls.
 */
package com.peldatia.android.bandsdk.aop;

public interface AdviceInvocable {

    boolean isInitialized();
}
