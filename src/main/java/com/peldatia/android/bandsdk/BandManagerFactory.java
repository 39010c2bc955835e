/*
 * Lazily builds one BandManager, handed out as a JDK dynamic proxy over a BandManagerImpl through
 * BandManagerProxyHandler, and keeps the impl in config for the static settings queries.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;

import java.lang.reflect.Proxy;

/**
 * Band SDK의 BandManager를 생성하여 반환하는 Factory 클래스이다.
 *
 */
public class BandManagerFactory {

    private static volatile BandManager instance;

    private static BandManagerImpl config;

    private static BandLogger logger = BandLoggerFactory.getLogger(BandManagerFactory.class, true);

    /**
     * BandManager Proxy 객체를 반환한다.
     *
     * @return {@link BandManager}
     */
    public static BandManager getSingleton() {
        if (instance == null) {
            logger.d("bandManager will be created.");
            synchronized (BandManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an impl and proxy; the lock object is the BandManager interface
                // class.
                if (instance == null) {
                    config = new BandManagerImpl();
                    BandManagerProxyHandler bandManagerProxyHandler = new BandManagerProxyHandler(config);
                    instance = (BandManager) Proxy.newProxyInstance(
                            BandManager.class.getClassLoader(), new Class[]{
                                    BandManager.class}, bandManagerProxyHandler);
                }
            }
        }
        return instance;
    }

    public static boolean isLoggable() {
        // Defaults used until getSingleton has run: logging off and REAL mode.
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
