/*
 * Carries one intercepted method call through a chain of advices before it reaches its target by
 * reflection. process walks the advice list from advicePosition, skipping pairs whose annotation
 * class the method lacks, and hands control to the first match. That advice calls process again to
 * continue, so the shared position lets each advice run at most once per pass. The argument array
 * is shared and changed in place, and the target receives whatever it holds at the end.
 * retryProcessing rewinds the chain once.
 */
package com.peldatia.android.bandsdk.aop;

import com.peldatia.android.bandsdk.AuthHandler;
import com.peldatia.android.bandsdk.CacheHandler;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class BandManagerAdviceInvocation {
    private static BandLogger logger = BandLoggerFactory.getLogger(BandManagerAdviceInvocation.class);

    private Method method;
    /**
     * Holds BandManagerAdvicePair entries; their list order is the order in which advices run.
     */
    private List advices;
    private Object[] args;
    private Set annotations;

    /**
     * Index of the next advice to consider. It is advanced before each advice runs, so a
     * re-entrant process() call continues the chain rather than restarting it.
     */
    private int advicePosition = 0;
    /**
     * Number of retries done; retryProcessing allows only one.
     */
    private int retryCount = 0;

    private AdviceInvocable target;
    private AuthHandler authHandler;
    private CacheHandler cacheHandler;

    public BandManagerAdviceInvocation(AdviceInvocable target, AuthHandler authManager, CacheHandler cacheHandler, List advices, Set annotations, Method method, Object[] args) {
        this.advices = advices;
        this.authHandler = authManager;
        this.cacheHandler = cacheHandler;
        this.annotations = annotations;
        this.method = method;
        this.args = args;
        this.target = target;
    }

    public Annotation findAnnotation(Class klass) {
        for (Object e : this.annotations) {
            if (klass.isInstance(e)) {
                return (Annotation) klass.cast(e);
            }
        }
        return null;
    }

    /**
     * Matches with instanceof, so a subclass or an implementing object counts, and the first match
     * in argument order wins. A null argument never matches.
     */
    public Object findArgByClass(Class klass) {
        for (Object arg : args) {
            if (klass.isInstance(arg)) {
                return klass.cast(arg);
            }
        }

        return null;
    }

    public BandJsonListener findBandJsonListener() {
        return (BandJsonListener) findArgByClass(BandJsonListener.class);
    }

    public BandLoginListener findBandLoginListener() {
        return (BandLoginListener) findArgByClass(BandLoginListener.class);
    }

    public AdviceInvocable getAdviceInvocable() {
        return target;
    }

    public Object[] getArgs() {
        return args;
    }

    public AuthHandler getAuthManager() {
        return authHandler;
    }

    public CacheHandler getCacheManager() {
        return cacheHandler;
    }

    public Method getMethod() {
        return method;
    }

    public Object getResult() {
        return null;
    }

    /**
     * Returns false when no annotations were collected, so with an empty set process() skips every
     * advice and calls the target directly.
     */
    public boolean hasAnnotation(Class klass) {
        if (this.annotations == null || this.annotations.isEmpty()) return false;

        for (Object e : this.annotations) {
            if (klass.isInstance(e)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns -1 when no argument matches, so callers test for index >= 0 before using it.
     */
    public int indexOfArgByClass(Class klass) {
        for (int i = 0; i < this.args.length; i++) {
            if (klass.isInstance(this.args[i])) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfBandJsonListener() {
        return indexOfArgByClass(BandJsonListener.class);
    }

    public int indexOfBandLoginListener() {
        return indexOfArgByClass(BandLoginListener.class);
    }

    public Object process() throws IllegalAccessException, InvocationTargetException {

        // Example: with advices [A, B] where only B's annotation is present, the first pass moves
        // position to 1 skipping A, then to 2 and invokes B. When B calls process(), the loop ends
        // because 2 equals the size, and the target is invoked.
        while (this.advices.size() > this.advicePosition) {

            BandManagerAdvicePair pair = (BandManagerAdvicePair) this.advices.get(this.advicePosition++);
            if (!hasAnnotation(pair.getAnnotationClass())) {
                continue;
            }

            logger.d("# (%d) advice invoked %s", advicePosition, pair.getAdvice().getClass().getName());

            // Returns whatever the advice returns; an async advice returns null, so this caller
            // does not get the target's result.
            return pair.getAdvice().invoke(this);
        }

        logger.d("* (%d) target method invoke : %s", advicePosition, method.getName());
        // An exception thrown by the target arrives wrapped in InvocationTargetException.
        Object result = method.invoke(target, this.args);

        logger.d("* target method result : %s", result);

        return result;
    }

    public Object retryProcessing() throws IllegalAccessException, InvocationTargetException {

        // A second retry throws, so a token that stays invalid cannot make renewal and replay
        // loop.
        if (this.retryCount > 0) {
            throw new IllegalStateException("over invacation retry limit : " + this.retryCount);
        }

        logger.d("====================================");
        logger.d("(!) retry invocation processing");
        logger.d("====================================");

        // Rewinds so the whole chain runs again on the current args array, which still holds any
        // replacements made on the first pass.
        this.advicePosition = 0;
        this.retryCount++;
        return process();
    }

}
