/*
 * Declares the server API as annotated methods. NetworkClient passes this interface to its REST
 * client's create method and gets back an implementation whose methods return Executor objects
 * instead of sending requests. In each annotated path, the {name} segments match the ParameterTag
 * arguments. MethodKey endpoints take ParameterValue or ParameterMarker arguments and MethodLabel
 * endpoints take ParameterKey arguments; how each kind is encoded is left to the REST client.
 * Callers run an Executor either synchronously with execute, as session setup does, or through
 * NetworkClient.request, which holds it back until a session token exists.
 */
package com.fendabex.adiscope.core.network;

import com.fendabex.adiscope.core.annotation.ParameterKey;
import com.fendabex.adiscope.core.annotation.ParameterMarker;
import com.fendabex.adiscope.core.annotation.ParameterTag;
import com.fendabex.adiscope.core.annotation.ParameterValue;
import com.fendabex.adiscope.core.annotation.MethodKey;
import com.fendabex.adiscope.core.annotation.MethodLabel;
import com.fendabex.adiscope.core.model.BidInfo;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.SessionInit;
import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.core.model.adv.CompleteOffer;
import com.fendabex.adiscope.core.model.adv.OfferwallInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallLandingInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.adv.Sponsorship;
import com.fendabex.adiscope.core.model.adv.UserHistory;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.model.cross.CrossInit;
import com.fendabex.adiscope.model.cross.EndingBanner;
import com.fendabex.adiscope.model.cross.FullScreenBanner;
import com.fendabex.adiscope.model.cross.MoreGamesBanner;
import com.fendabex.adiscope.util.nrest.Executor;

import org.json.JSONObject;

/**
 * All callers share one implementation held by NetworkClient, and a call goes to whatever base URL
 * the REST client holds when it runs. getApi points that URL at the edge server and getBiddingApi
 * points it at the bidding server, and the URL stays as the last of them set it. So requestBid
 * reaches the bidding host only when taken from getBiddingApi. The type argument of each Executor
 * is the class that NetworkClient's JSON converter parses the response body into. The
 * Authorization header is added only after a session token has been stored.
 */
public interface ApiService {

    /**
     * 1. 세션 초기화
     * ------------------------------------------------------------------------------------------------
     * signature는 mediaId:udid:adid:time 값을 hmac-sha256으로 만든 값
     */
    @MethodKey(value = "/session/init")
    Executor<SessionInit> initSession(
            @ParameterValue(value = "mediaId") String mediaId,
            @ParameterValue(value = "udid") String udid,
            @ParameterValue(value = "adid") String adid,
            @ParameterValue(value = "time") String time,
            @ParameterValue(value = "signature") String signature,
            @ParameterValue(value = "packageName") String packageName
    );

    /**
     * 2. 검수 신청
     * ------------------------------------------------------------------------------------------------
     */
    @MethodKey(value = "/offerwall/v2/inquire")
    Executor<Void> submitInquiry(
            @ParameterValue(value = "campaignKey") String campaignKey,
            @ParameterValue(value = "adName") String adName,
            @ParameterValue(value = "network") String network,
            @ParameterValue(value = "name") String name,
            @ParameterValue(value = "content") String content,
            @ParameterValue(value = "email") String email,
            @ParameterValue(value = "userId") String userId,
            @ParameterValue(value = "eventId") String eventId,
            @ParameterValue(value = "phoneNum") String phoneNum,
            @ParameterValue(value = "attendDate") String attendDate,
            @ParameterValue(value = "groupId") String groupId,
            @ParameterValue(value = "itemId") String itemId,
            @ParameterValue(value = "adiscopeTraceId") String adiscopeTraceId,
            @ParameterValue(value = "orderId") String orderId
    );

    /**
     * 3. 분석 로그 전송
     * ------------------------------------------------------------------------------------------------
     */
    @MethodKey(value = "/analytics/v2/report")
    Executor<String> reportAnalytics(@ParameterMarker AnalyticsReport report);

    /**
     * 4. 전면 광고 노출 통계
     * ------------------------------------------------------------------------------------------------
     */
    @MethodKey(value = "/interstitial/statistics/unit/{unitId}/network/{networkId}/view")
    Executor<Void> trackInterstitialView(
            @ParameterTag(value="unitId") String unitId,
            @ParameterTag(value="networkId") String networkId,
            @ParameterValue(value = "userId") String userId
    );

    /**
     * 5. Complete offer
     * ------------------------------------------------------------------------------------------------
     */
    @MethodKey(value = "/offerwall/v2/completeOffer/v2")
    Executor<CompleteOffer> completeOffer(
            @ParameterValue(value = "userId") String userId,
            @ParameterValue(value = "network") String network,
            @ParameterValue(value = "campaignKey") String campaignKey,
            @ParameterValue(value = "groupId") int groupId
    );

    /**
     * 6. bks auction api
     * ------------------------------------------------------------------------------------------------
     */
    @MethodKey(value = "/bks/auction")
    Executor<BidInfo> requestBid(@ParameterMarker JSONObject bidRequestData);

    /**
     * 7. 동영상 광고 노출 통계
     * ------------------------------------------------------------------------------------------------
     */
    @MethodKey(value = "/video-v2/statistics/unit/{unitId}/network/{networkId}/instance/{instanceName}/view")
    Executor<Void> trackVideoView(
            @ParameterTag(value = "unitId") String unitId,
            @ParameterTag(value = "networkId") String networkId,
            @ParameterTag(value = "instanceName") String instanceName,
            @ParameterValue(value = "userId") String userId
    );

    /**
     * 8. 동영상 리워드 지급
     * ------------------------------------------------------------------------------------------------
     */
    @MethodKey(value = "/video-v2/reward/{unitId}/{network}/{instanceName}")
    Executor<Void> rewardVideo(
            @ParameterTag(value = "unitId") String unitId,
            @ParameterTag(value = "network") String network,
            @ParameterTag(value = "instanceName") String instanceName,
            @ParameterValue(value = "token") String token,
            @ParameterValue(value = "userId") String userId
    );

    /**
     * 9. 미디어 정보
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/video-v2/v5/info/media")
    Executor<MediaInfo> getMediaInfo();


    /**
     * 10. 동영상 광고 상태 확인
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/video/status/unit/{unitId}")
    Executor<UnitStatus> getUnitStatus(
            @ParameterTag(value = "unitId") String unitId,
            @ParameterKey(value = "mediaId") String mediaId
    );

    /**
     * 11. 동영상 광고 정보
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/video-v2/v4/info/unit/{unitId}")
    Executor<UnitInfo> getUnitInfo(
            @ParameterTag(value = "unitId") String unitId,
            @ParameterKey(value = "childYN") String childYn,
            @ParameterKey(value = "userId") String userId
    );

    /**
     * 12. 크로스 프로모션 초기화
     * ------------------------------------------------------------------------------------------------
     */
    @MethodKey(value = "/cross/init")
    Executor<CrossInit> getCrossInit();

    /**
     * 13. 더 많은 게임 광고 정보 요청
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/cross/moreGames")
    Executor<MoreGamesBanner> getMoreGamesBanner();

    /**
     * 14. 크로스 프로모션 트래킹
     * ------------------------------------------------------------------------------------------------
     */
    @MethodKey( value= "/cross/tracking")
    Executor<Void> trackCrossEvent(
            @ParameterValue(value = "userId") String userId,
            @ParameterValue(value = "category") String category,
            @ParameterValue(value = "action") String action,
            @ParameterValue(value = "gotoMarket") boolean gotoMarket,
            @ParameterValue(value = "destMediaId") int destMediaId
    );

    /**
     * 15. 전면 팝업 광고 정보 요청
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/cross/fullScreenPopup")
    Executor<FullScreenBanner> getFullScreenBanner();

    /**
     * 16. 종료팝업광고 정보 요청
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/cross/endingPopup")
    Executor<EndingBanner> getEndingBanner();

    /**
     * 17. 사용자 히스토리 확인(오퍼월)
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/offerwall/v4/offerwalls/done")
    Executor<UserHistory> getUserHistory(
            @ParameterKey(value = "userId") String userId
    );

    /**
     * 18. 개별 오퍼월 정보 request
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/offerwall/v2/info/unit/{unitId}")
    Executor<OfferwallUnitInfo> getOfferwallUnitInfo(
            @ParameterTag(value = "unitId") String unitId,
            @ParameterKey(value = "childYN") String childYn,
            @ParameterKey(value = "userId") String userId
    );

    /**
     * 19. 조인 리퀘스트 전송(오퍼월 Landing Info 호출)
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/offerwall/v2/requestJoin")
    Executor<OfferwallLandingInfo> requestJoinOfferwall(
            @ParameterKey(value = "campaignKey") String campaignKey,
            @ParameterKey(value = "groupId") int groupID,
            @ParameterKey(value = "userId") String userId,
            @ParameterKey(value = "network") String network
    );

    /**
     * 20. 스폰서십 정보 요청
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/offerwall/v4/sponsorship/info")
    Executor<Sponsorship> getSponsorship(
            @ParameterKey(value = "userId") String userId,
            @ParameterKey(value = "excludeAdType") String excludeAdType
    );

    /**
     * 21. 오퍼월 리스트 요청
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/offerwall/v4/offerwalls")
    Executor<OfferwallInfo> getOfferwallInfo(
            @ParameterKey(value = "userId") String userId,
            @ParameterKey(value = "excludeAdType") String excludeAdType
    );
    /**
     * 22. 오퍼월 광고 유닛 상태 요청
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/offerwall/v1/status/unit/{unitId}")
    Executor<UnitStatus>  getOfferwallUnitStatus(
            @ParameterTag(value = "unitId") String unitId,
            @ParameterKey(value = "mediaId") String mediaId
    );
    
    /**
     * 23. 전면 광고 정보 요청
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/interstitial/info/unit/{unitId}")
    Executor<InterstitialInfo> getInterstitialInfo(
            @ParameterTag(value = "unitId") String unitId,
            @ParameterKey(value = "childYN") String childYn,
            @ParameterKey(value = "userId") String userId
    );

    /**
     * 24. 검수 신청 가능 여부 확인
     * ------------------------------------------------------------------------------------------------
     */
    @MethodLabel( value= "/offerwall/v2/sponsorship/validate/item/{itemId}/creatives/{creativesId}/user")
    Executor<SponsorshipValidateItem> validateSponsorshipItem(
            @ParameterTag(value = "itemId") int itemId,
            @ParameterTag(value = "creativesId") int creativesId,
            @ParameterKey(value = "userId") String userId
    );
}
