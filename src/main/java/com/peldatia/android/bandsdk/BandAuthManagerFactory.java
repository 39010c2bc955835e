/*
 * Lazily builds one BandAuthManager, exposed only as a JDK dynamic proxy whose
 * AuthManagerProxyHandler wraps a BandAuthManagerImpl. The impl is also kept in config so the
 * static isLoggable and getApiMode can read its settings.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;

import java.lang.reflect.Proxy;

/**
 * Band SDK의 BandAuthManager를 생성하여 반환하는 Factory 클래스이다.
 *
 */
public class BandAuthManagerFactory {

    private static volatile BandAuthManager instance;

    private static BandAuthManagerImpl config;

    private static BandLogger logger = BandLoggerFactory.getLogger(BandAuthManagerFactory.class, true);

    /**
     * BandAuthManager Proxy 객체를 반환한다.
     *
     * @return {@link BandAuthManager}
     */
    public static BandAuthManager getSingleton() {
        // Double-checked locking: the unsynchronized check skips the lock once built, and the
        // volatile field makes the fully built proxy visible to other threads.
        if (instance == null) {
            logger.d("bandManager will be created.");
            synchronized (BandAuthManager.class) {
                if (instance == null) {
                    config = new BandAuthManagerImpl();
                    AuthManagerProxyHandler proxyHandler = new AuthManagerProxyHandler(config);
                    instance = (BandAuthManager) Proxy.newProxyInstance(
                            BandAuthManager.class.getClassLoader(), new Class[]{
                                    BandAuthManager.class}, proxyHandler);
                }
            }
        }
        return instance;
    }

    public static boolean isLoggable() {
        // Before the first getSingleton call there are no settings, so logging is off and the mode
        // defaults to REAL.
        if(config == null){
            return false;
        }
        return config.isLoggable();
    }

    public static BandConstants.ApiMode getApiMode() {
        if(config == null){
            return BandConstants.ApiMode.REAL;
        }
        return config.getApiMode();
    }
}
