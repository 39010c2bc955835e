package com.peldatia.android.bandsdk.log;

public class BandLoggerFactory {

    private static final BandLogger dummyLogger = new BandDummyLogger();

    private static String buildTag(Class cls) {
        // For example, BandException.class gives the tag "[BAND-SDK]BandException".
        return "[BAND-SDK]" + cls.getSimpleName();
    }

    /**
     * 로거를 생성한다
     * @param cls 로거 태그로 사용할 클래스. 클래스 이름의 로거가 생성된다.
     * @return 새로 생성된 로거
     */
    public static BandLogger getLogger(Class cls) {
        // Returns a new logger on each call. Whether it prints is decided at log time.
        return new BandManagerLogger(buildTag(cls));
    }
    public static BandLogger getLogger(Class cls, boolean isDebug) {
        if(isDebug) {
            return new BandBaseLogger(buildTag(cls));
        }
        return dummyLogger;

    }
}
