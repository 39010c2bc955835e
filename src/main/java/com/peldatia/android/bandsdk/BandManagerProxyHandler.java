/*
 * Sends every call made on a BandManager dynamic proxy through a chain of advice before it reaches
 * the wrapped BandManagerImpl. The constructor reflects once over the target's public methods,
 * caching each method's annotation set, and registers the PreventBeforeInit and AsyncCallback
 * advice pairs. invoke maps the interface method to the implementation's Method and fetches its
 * annotations. It then runs a BandManagerAdviceInvocation with the target, its auth handler, its
 * cache handler, the advice list and the arguments, and returns what process returns.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.aop.AsyncCallbackAdvice;
import com.peldatia.android.bandsdk.aop.BandManagerAdviceInvocation;
import com.peldatia.android.bandsdk.aop.BandManagerAdvicePair;
import com.peldatia.android.bandsdk.aop.PreventBeforeInitAdvice;
import com.peldatia.android.bandsdk.aop.annotation.AsyncCallback;
import com.peldatia.android.bandsdk.aop.annotation.PreventBeforeInit;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BandManagerProxyHandler implements InvocationHandler {

	private BandManagerImpl target;
	private BandLogger logger;
	/**
	 * Keys are the target class's public Method objects, and values are their annotation sets. A
	 * lookup with a Method from another class returns null.
	 */
	private Map annotationCache;
	private List<BandManagerAdvicePair> advicePairs;

	BandManagerProxyHandler(BandManagerImpl impl) {

		this.logger = null;
		this.annotationCache = new HashMap();
		this.advicePairs = new ArrayList<BandManagerAdvicePair>();

		long startTime = System.currentTimeMillis();

		this.target = impl;
		this.logger = BandLoggerFactory.getLogger(BandManagerProxyHandler.class, impl.isLoggable());

		logger.d("caching annotation infomations");
		Method[] methods = target.getClass().getMethods();
		for (Method method : methods) {
			// Duplicate annotations collapse in the HashSet. An unannotated method still gets an
			// empty set.
			Set<Annotation> annotationSet = new HashSet(Arrays.asList((Object[]) method.getAnnotations()));
			this.annotationCache.put(method, annotationSet);
			logger.d(" - %s : %s", method.getName(), annotationSet.toString());
		}

		long gapTime = System.currentTimeMillis() - startTime;
		float gapTimeToSecond = (float) gapTime / 1000.0F;
		logger.d("constructor ended : %.3f", gapTimeToSecond);

		// The pairs go to every invocation in this order, PreventBeforeInit before AsyncCallback.
		this.advicePairs.add(new BandManagerAdvicePair(PreventBeforeInit.class, new PreventBeforeInitAdvice()));
		this.advicePairs.add(new BandManagerAdvicePair(AsyncCallback.class, new AsyncCallbackAdvice()));
	}

	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

		if (!(proxy instanceof BandManager)) {
			throw new IllegalArgumentException("proxy is not a instance of BandManger.class");
		}

		// Re-resolves the interface Method against the implementation class, because the cache is
		// keyed by the implementation's methods, which carry the annotations. Throws
		// NoSuchMethodException if there is no public match.
		Method targetMethod = this.target.getClass().getMethod(method.getName(), method.getParameterTypes());

		logger.d("================[ Invacation start ]================");
		logger.d("method : %s", method.getName());
		logger.d("args   : %s", Arrays.toString(args));

		Set annotations = (Set) this.annotationCache.get(targetMethod);

		logger.d("annotations : %s", annotations);

		// Unlike AuthManagerProxyHandler, this passes the target's cache handler instead of null.
		BandManagerAdviceInvocation invocation = new BandManagerAdviceInvocation(this.target, this.target.getAuthHandler(), this.target.getCacheHandler(), this.advicePairs, annotations, method, args);
		Object obj = invocation.process();

		logger.d("================[  Invacation end   ]================");

		return obj;
	}
}
