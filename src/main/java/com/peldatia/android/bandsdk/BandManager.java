package com.peldatia.android.bandsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldatia.android.bandsdk.constant.BandAuthScope;
import com.peldatia.android.bandsdk.aop.AdviceInvocable;
import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.listener.BandLoginListener;
import com.peldatia.android.bandsdk.option.ListOption;

import java.util.List;
import java.util.Map;

/**
 * User가 Band SDK를 이용할 때 사용하는 주요 인터페이스가 정의된 클래스이다.
 *
 */
public interface BandManager extends AdviceInvocable {

    /**
     * Band SDK를 사용하기 위해 초기화한다.
     *
     * @param context 초기화에 사용할 Context
     * @param appKey  Band SDK API Key
     * @param redirectUri 등록된 redirect uri
     * @param scopeList 권한 목록
     */
    void init(Context context, String appKey, String redirectUri, List<BandAuthScope> scopeList);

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
     * Nothing is returned; the outcome reaches bandLoginListener, the same listener type
     * onActivityResult takes.
     */
    void login(Activity activity, BandLoginListener bandLoginListener);

    /**
     * 내부적으로 등록된 access_token 값을 폐기한다.
     *
     * @param bandJsonListener {@link BandJsonListener}를 등록한다.
     */
    public void logout(BandJsonListener bandJsonListener);


    //Band Api 호출
    /**
     * 밴드 멤버를 대상으로 글을 작성한다.
     */
    public void writePost(String bandKey, String content, String photoKeys, String videoKey, String title, Map<String, String> keywords, BandJsonListener bandJsonListener);

    /**
     * 쿼타 정보를 조회한다.
     */
    public void getQuota(BandJsonListener bandJsonListener);

    /**
     * 캐시 정보를 조회한다.
     */
    public void getCacheInfo(BandJsonListener bandJsonListener);

    /**
     * 멤버 목록을 조회한다.
     */
    public void listMembers(BandJsonListener bandJsonListener, ListOption listOption);

    /**
     * 팬 밴드의 멤버인지 확인한다.
     */
    public void checkIsFanBandMember(BandJsonListener bandJsonListener);

    /**
     * 밴드 멤버 가입을 요청한다.
     */
    public void requestJoining(String reqId, BandJsonListener bandJsonListener);

    /**
     * 밴드 멤버 가입을 승인한다.
     */
    public void approveMember(String reqId, String userKey, BandJsonListener bandJsonListener);

    /**
     * 밴드 초대를 발송한다.
     */
    public void sendInvitation(String bandKey, String pageId, String countryCode, String phoneNumber, Map<String, String> inviteeInfo, BandJsonListener bandJsonListener);

    /**
     * 팬밴드의 초대자 정보를 조회한다.
     */
    public void getInviter(BandJsonListener bandJsonListener);


    /**
     * 그룹 밴드를 생성한다.
     */
    public void createGuildBand(String authKey, BandJsonListener bandJsonListener);

    /**
     * 팬 밴드에 가입한다.
     */
    public void joinFanBand(BandJsonListener bandJsonListener);

    /**
     * 밴드 목록을 조회한다.
     */
    void listBands(BandJsonListener bandJsonListener, ListOption listOption);

    /**
     * 밴드 멤버 목록을 조회한다.
     */
    public void listBandMembers(String bandKey, BandJsonListener bandJsonListener, ListOption listOption);
    /**
     * Overload without a bandKey; the listener and listOption keep the same order as the other
     * list methods.
     */
    public void listBandMembers(BandJsonListener bandJsonListener, ListOption listOption);

    /**
     * 그룹 밴드로 이동한다.
     */
    public void moveToGuildBand(Activity activity, String bandKey, BandJsonListener bandJsonListener);

    /**
     * 팬 밴드로 이동한다.
     */
    public void moveToFanBand(Activity activity, BandJsonListener bandJsonListener);

    /**
     * 메시지를 발송한다.
     */
    public void sendMessage(String token, String pageId, String countryCode, String phoneNumber, Map<String, String> receiverInfo, BandJsonListener bandJsonListener);

    /**
     * As with every call here, completion is reported only through the listener.
     */
    void disconnect(BandJsonListener bandJsonListener);

    /**
     * 디버그용 상태 정보를 출력한다.
     */
    public void debugStatus();

    /**
     * Redeclared from AdviceInvocable so it is part of the proxied interface.
     */
    @Override
    public boolean isInitialized();

    /**
     * Needs an Activity to navigate from, like moveToGuildBand and moveToFanBand.
     */
    void moveToInstallBand(Activity activity);

    /**
     * The host Activity forwards its own onActivityResult arguments here unchanged, together with
     * the listener that should receive the login outcome.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
            BandLoginListener bandLoginListener);


}
