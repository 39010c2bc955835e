package com.peldatia.android.bandsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldatia.android.bandsdk.aop.AdviceInvocable;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;

import java.util.Map;

/**
 * User가 Band SDK를 이용할 때 사용하는 주요 인터페이스가 정의된 클래스이다.
 *
 */
public interface BandAuthManager extends AdviceInvocable {

    /**
     * Band SDK를 사용하기 위해 초기화한다.
     *
     * @param context 초기화에 사용할 Context
     * @param appKey  API 키 값
     */
    void init(Context context, String appKey, String appSecret, String redirectUri);

    /**
     * 이 메소드를 사용하여 지정된 정보로부터 access_token을 요청한다.
     *
     * @param bandJsonListener {@link BandJsonListener}를 등록한다.
     */
    void getAccessToken(BandJsonListener bandJsonListener);

    /**
     * 사용자의 프로필 정보를 조회한다.
     *
     * @param bandJsonListener {@link BandJsonListener}를 등록한다.
     */
    void getProfile(BandJsonListener bandJsonListener);

    /**
     * Overload taking an explicit userKey; the one-argument form carries none.
     */
    void getProfile(String userKey, BandJsonListener bandJsonListener);


    /**
     * urlParam is a raw Map; like every call here, the result is delivered to the listener.
     */
    void callBandApi(String bandApiUrl, Map urlParam, BandJsonListener bandJsonListener);

    void login(Activity activity, BandLoginListener bandLoginListener);

    /**
     * 내부적으로 등록된 access_token 값을 폐기한다.
     */
    public void logout(BandJsonListener bandJsonListener);

    /**
     * BAND 설치 페이지로 이동한다.
     */
    public void moveToInstallBand(Activity activity);

    void disconnect(BandJsonListener bandJsonListener);

    public void debugStatus();

    /**
     * Redeclared from AdviceInvocable so it is part of the proxied interface.
     */
    @Override
    public boolean isInitialized();

    /**
     * The host Activity forwards its own onActivityResult arguments here, with the listener that
     * should receive the login outcome.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
            BandLoginListener bandLoginListener);


}
