/*
 * An interceptor in the chain that either continues through invocation.process() or stops the call
 * there.
 */
package com.peldatia.android.bandsdk.aop;

import java.lang.reflect.InvocationTargetException;

public interface BandManagerAdvice {

    Object invoke(BandManagerAdviceInvocation invocation) throws IllegalAccessException, InvocationTargetException;

}
