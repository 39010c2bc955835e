/*
 * Couples an advice with the annotation class that enables it. process() runs the advice only when
 * the intercepted method carries an annotation of that class.
 */
package com.peldatia.android.bandsdk.aop;

public class BandManagerAdvicePair {

    private Class annotationClass;
    private BandManagerAdvice advice;

    public BandManagerAdvicePair(Class annotationClass, BandManagerAdvice advice) {
        this.annotationClass = annotationClass;
        this.advice = advice;
    }

    public BandManagerAdvice getAdvice() {
        return this.advice;
    }

    public Class getAnnotationClass() {
        return this.annotationClass;
    }

    @Override
    public String toString() {
        return "BandManagerAdvicePair [klass=" + annotationClass + ", advice=" + advice + "]";
    }

}
