/*
 * Builds and refreshes a local cache of the user's bands and their members on this looper thread.
 * postMessage hands message codes to CacheMessageHandler, which runs makeInitCache or
 * remakeExpiredCache here. makeInitCache fetches the band list and then member lists;
 * remakeExpiredCache refetches the list only when it has expired, then reloads members of bands
 * whose cache expired. Bands are grouped into units of up to 200 members, with one member request
 * per unit, paced 500 ms apart. Results go through the CacheBO from setCacheBO, which must be set
 * before any job runs. An invalid token posts a renewal to the session store's thread and aborts
 * the job by exception.
 */
package com.peldatia.android.bandsdk;

import android.os.Handler;
import android.os.HandlerThread;

import com.peldatia.android.bandsdk.cache.CacheBO;
import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.exception.BandException;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;
import com.peldatia.android.bandsdk.network.BandApiRest;
import com.peldatia.android.bandsdk.network.BandProtocols;
import com.peldatia.android.bandsdk.reponse.ApiResult;
import com.peldatia.android.bandsdk.util.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BandCacheWorker extends HandlerThread implements CacheHandler {
    static final BandLogger logger = BandLoggerFactory.getLogger(BandCacheWorker.class);
    private SessionPreferences cacheSettings;
    AccessTokenHandlerThread sessionStore;
    private Handler messageHandler;
    private CacheBO cacheBO;
    private int bandCount = 0;
    /**
     * Counts failed requests or saves in the current job; resetCounters zeroes it and finishJob
     * turns it into allBandCached.
     */
    private int failCount = 0;
    private boolean allBandCached = false;
    /**
     * Checked before each band-list fetch, each unit and each member write, so stopCaching ends a
     * job at the next check rather than at once.
     */
    private boolean running = true;

    BandCacheWorker(SessionPreferences cacheSettings, AccessTokenHandlerThread aSessionStore) {
        super(BandCacheWorker.class.getName());
        logger.d("init");
        this.cacheSettings = cacheSettings;
        this.sessionStore = aSessionStore;
    }

    private ApiResult fetchBandList(int retryCount) {
        if (!this.running) {
            return null;
        }
        // Token and user key are read from the session store at request time.
        ApiResult bandResult = new BandApiRest(BandProtocols.listBands(this.sessionStore.getStoredAccessToken()), this.sessionStore.getStoredAccessToken(), this.sessionStore.getStoredUserKey()).doWork();
        if (bandResult.isSuccess()) {
            int bands;
            try {
                // A success response without a bands array raises an unchecked BandException,
                // which unwinds to the calling job's catch.
                bands = bandResult.getResultData().getJSONArray("bands").length();
            } catch (JSONException no) {
                throw new BandException(no);
            }
            this.bandCount = bands;
            // The cache is replaced before the new expiry is stored, so if saving throws, the old
            // expiry remains.
            this.cacheBO.saveAndDeleteBandsAndMembers(bandResult);
            long expiresInSeconds = bandResult.getExpiredIn();
            // expires_in is in seconds and is stored as epoch milliseconds; for example, 3600
            // gives now plus 3,600,000 ms.
            this.cacheSettings.setBandListExpireTime(System.currentTimeMillis() + (expiresInSeconds * 1000));
            return bandResult;
        } else {
            logger.d("run onError : %s", bandResult.toString());
            this.failCount++;
            // The failure has already been counted, so after the renewal is posted and the
            // exception thrown, the job reports allBandCached as false.
            if (bandResult.isInvalidTokenError()) {
                onAccessTokenExpired();
            }
        }
        return null;
    }

    /**
     * Sends one listBandMembers request per unit, in list order. Returns false if stopped or if
     * saveBandMembers was interrupted. Request errors are counted, or handled per result code,
     * without ending the loop.
     */
    private boolean saveMemberCaches(List<BandCacheUnit> units, long delayTime) {
        logger.d("saveMemberCache total bandBunch : %d", units.size());
        int idx = 0;
        for (BandCacheUnit unit : units) {
            if (this.running) {
                logger.d("--------------------------------------------");
                logger.d("makeMemberCache idx : %d / %d ", ++idx, (units.size()));
                logger.d("--------------------------------------------");
                // All band keys of the unit go into one request, and credentials are read fresh
                // for each unit.
                ApiResult memberResult = new BandApiRest(BandProtocols.listBandMembers(unit.bandKeys, this.sessionStore.getStoredAccessToken()), this.sessionStore.getStoredAccessToken(), this.sessionStore.getStoredUserKey()).doWork();
                if (memberResult.isSuccess()) {
                    if (!saveBandMembers(memberResult.getResultData())) {
                        return false;
                    }
                } else {
                    logger.e("makeMemberCache error : %s", memberResult.toString());
                    if (memberResult.isInvalidTokenError()) {
                        this.failCount++;
                        onAccessTokenExpired();
                    } else if (memberResult.getResultCode() == BandConstants.ResultCode.INVALID_BAND_KEY.getNo() || (memberResult.getResultCode() == BandConstants.ResultCode.NOT_BAND_MEMBER.getNo())) {
                        for (String band : unit.bandKeys) {
                            this.cacheBO.deleteBandAndBandMembers(band);
                        }
                    } else {
                        this.failCount++;
                    }
                }
                try {
                    // The pause follows every unit, whether it succeeded or failed; with 500 ms
                    // and 10 units, a job takes at least 5 s. An interrupt is printed and the loop
                    // goes on.
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                return false;
            }
        }
        // Dangling-member cleanup runs only after every unit was processed without a stop, and is
        // skipped for an empty unit list.
        if (units.size() > 0) {
            this.cacheBO.deleteDanglingMembers();
        }
        return true;
    }

    /**
     * Writes each member of each band in a members_of_bands response under one shared timestamp in
     * seconds. It then removes that band's members by the stamp and sets the band's expiry.
     * Returns false only when stopped. A parse or database error is counted in failCount and still
     * returns true, so the caller moves on to the next unit.
     */
    private boolean saveBandMembers(JSONObject json) {
        int bandCount = 0;
        int memberCount = 0;
        try {
            JSONArray membersOfBands = json.getJSONArray("members_of_bands");
            // Millisecond time is divided down to whole seconds, so every band in this response
            // shares the same stamp.
            long modifiedAt = (long) System.currentTimeMillis() / 1000L;
            for (int i = 0; i < membersOfBands.length(); ++i) {
                ++bandCount;
                JSONObject jsonObject = membersOfBands.getJSONObject(i);
                String bandKey = jsonObject.getString("band_key");
                JSONArray members = jsonObject.getJSONArray("members");
                memberCount = 0;
                for (int j = 0; j < members.length(); ++j) {
                    if (running) {
                        ++memberCount;
                        JSONObject memberJson = members.getJSONObject(j);
                        this.cacheBO.replaceBandMembers(bandKey, memberJson, modifiedAt);
                    } else {
                        return false;
                    }
                }
                // Runs only after all of the band's members were written with modifiedAt, and
                // receives the same stamp.
                this.cacheBO.deleteBandMembers(bandKey, modifiedAt);
                // larger bands stay cached longer
                long expiredAt = 10 * 60;
                if (50 <= members.length() && members.length() < 100) {
                    expiredAt = 20 * 60;
                } else if (100 <= members.length()) {
                    expiredAt = 30 * 60;
                }
                this.cacheBO.updateBandsExpiredAt(bandKey, modifiedAt + expiredAt);
            }
            logger.d("deleteBandMembers : %d * %d = %d", bandCount, memberCount, bandCount * memberCount);
        } catch (Exception e) {
            ++failCount;
            logger.e(e);
        }
        return true;
    }

    /**
     * On any error, logs the JSON (indented, or flat if indenting fails) and returns an empty
     * list. The init job then saves no members, skips dangling cleanup, and still counts as
     * successful.
     */
    private List<BandCacheUnit> extractBandBunches(JSONObject json) {
        try {
            JSONArray bands = json.getJSONArray("bands");
            return groupBandsIntoBunches(bands);
        } catch (Exception e) {
            try {
                logger.e(json.toString(3));
            } catch (JSONException e1) {
                logger.e(json.toString());
            }
            logger.e(e);
        }
        return new ArrayList<BandCacheUnit>();
    }

    // Bands with more than 200 members get a unit of their own; smaller bands are merged
    // into units of at most 200 members in total.
    private List<BandCacheUnit> groupBandsIntoBunches(JSONArray bands) {
        // Worked example with bands of 250, 150, 80 and 50 members: 250 becomes a full unit, and
        // the rest sort to 50, 80, 150. 50 merges into 150 (sum 200 is allowed), while 80 stays
        // alone because 80+200 exceeds 200. The final order is {150,50}, {80}, {250}.
        List<BandCacheUnit> fullLists = new ArrayList<BandCacheUnit>();
        List<BandCacheUnit> bandLists = new ArrayList<BandCacheUnit>();
        try {
            for (int i = 0; i < bands.length(); i++) {
                JSONObject band = bands.getJSONObject(i);
                String bandKey = JSONUtils.getString(band, "band_key");
                int memberCount = JSONUtils.getInt(band, "member_count");
                BandCacheUnit unit = new BandCacheUnit(this);
                unit.bandKeys.add(bandKey);
                unit.memberCount = memberCount;
                if (memberCount > 200) {
                    unit.full = true;
                    fullLists.add(unit);
                } else {
                    bandLists.add(unit);
                }
            }
            // Ascending order lets each unit, taken from the smallest up, try the largest later
            // units first.
            Collections.sort(bandLists, new MemberCountComparator(this));
            for (int i = 0; i < bandLists.size(); i++) {
                BandCacheUnit unit = bandLists.get(i);
                // Scanning from the end puts a unit with the largest later unit it still fits
                // beside. Slot i is nulled so each band lands in exactly one unit. A target can
                // absorb several smaller units across iterations.
                for (int j = bandLists.size() - 1; j > i; --j) {
                    BandCacheUnit nextUnit = bandLists.get(j);
                    if (unit.memberCount + nextUnit.memberCount <= 200) {
                        bandLists.set(i, null);
                        nextUnit.bandKeys.addAll(unit.bandKeys);
                        nextUnit.memberCount += unit.memberCount;
                        break;
                    }
                }
            }
            // Nulled slots are the units merged away; the survivors join the full units.
            for (BandCacheUnit unit : bandLists) {
                if (unit != null) {
                    fullLists.add(unit);
                }
            }
            // Units holding more bands go first, and among equals, fewer members go first.
            Collections.sort(fullLists, new BandUnitComparator(this));
            return fullLists;
        } catch (Exception e) {
            logger.e(e);
            logger.e("json : %s", bands);
            // Only units already in fullLists are returned, so bands parsed but not yet merged are
            // skipped this run.
            return fullLists;
        }
    }

    private void resetCounters() {
        bandCount = 0;
        failCount = 0;
    }

    private void finishJob() {
        this.cacheSettings.setInitCacheComplete(true);
        // The init-complete setting is written even when the job failed or threw; allBandCached is
        // true only when no failure was counted.
        allBandCached = failCount == 0;
    }

    /**
     * The renewal is posted to the session store's looper so it runs on that thread. The throw
     * unwinds the current job to its catch in makeInitCache or remakeExpiredCache, which then
     * still calls finishJob.
     */
    private void onAccessTokenExpired() {
        Handler handler = new Handler(this.sessionStore.getLooper());
        handler.post(new ExpiredTokenRunnable(this));
        throw new IllegalStateException("access token expired.");
    }

    final void stopCaching() {
        this.running = false;
        this.allBandCached = false;
    }

    public final void setCacheBO(CacheBO cacheBO) {
        this.cacheBO = cacheBO;
    }

    public final void remakeExpiredCache() {
        resetCounters();
        logger.d("===============================================");
        logger.d("runExpiredCacheJob Start!!");
        long beginTimeMillis = System.currentTimeMillis();
        try {
            logger.d("runExpiredCacheJob bandListExpredAt : %s", new Date(this.cacheSettings.getBandListExpireTime()));
            // A non-token failure here is only counted, and the job goes on with the bands already
            // cached.
            if (this.cacheSettings.isBandListExpired()) {
                fetchBandList(3);
            }
            // Expired bands are read from the cache whether or not the list was just refetched,
            // and are grouped the same way as fresh list entries.
            JSONArray bands = this.cacheBO.selectCacheExpiredBandJsonArray();
            this.bandCount = bands.length();
            List<BandCacheUnit> units = groupBandsIntoBunches(bands);
            saveMemberCaches(units, 500);
            logger.d("recache some %d bands, failCount : %d", bandCount, failCount);
        } catch (Exception e) {
            logger.e(e);
        }
        logger.d("remakeExpiredCache finish. Execute Seconds : %d", ((System.currentTimeMillis() - beginTimeMillis) / 1000));
        logger.d("===============================================");
        finishJob();
    }

    public final void makeInitCache() {
        resetCounters();
        logger.d("===============================================");
        logger.d("makeInitCache Start!!");
        long beginTimeMillis = System.currentTimeMillis();
        try {
            boolean success = true;
            // Clears an earlier stopCaching for this init job; remakeExpiredCache does not reset
            // the flag.
            this.running = true;
            ApiResult bandListResult = fetchBandList(3);
            if (bandListResult == null) {
                success = false;
            } else {
                List<BandCacheUnit> units = extractBandBunches(bandListResult.getResultData());
                success = saveMemberCaches(units, 500);
            }
            logger.d("runInitCacheJob finish! (%b) failCount : %d", success, failCount);
        } catch (Exception e) {
            logger.e(e);
        }
        logger.d("makeInitCache finish. Execute Seconds : %d", ((System.currentTimeMillis() - beginTimeMillis) / 1000));
        logger.d("===============================================");
        finishJob();
    }

    public final JSONObject getCacheInfo() {
        return this.cacheBO.selectCacheInfo();
    }

    public final boolean isAllBandCached() {
        return this.allBandCached;
    }

    public final boolean isBandCacheComplete() {
        // True once a band-list expiry time has been stored, which fetchBandList does after a
        // successful fetch.
        return this.cacheSettings.getBandListExpireTime() != 0;
    }

    public final boolean isInitCacheComplete() {
        return this.cacheSettings.isInitCacheComplete();
    }

    public final void postMessage(int what) {
        // Requires the thread to be started and its looper prepared; until then messageHandler is
        // null.
        this.messageHandler.sendEmptyMessage(what);
    }

    @Override
    protected final void onLooperPrepared() {
        // Bound to this thread's looper, so posted jobs run here one at a time.
        this.messageHandler = new CacheMessageHandler(this, this.getLooper());
    }

}
