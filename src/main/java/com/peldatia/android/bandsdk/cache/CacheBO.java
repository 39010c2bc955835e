/*
 * Domain logic over the SDK's local SQLite cache of bands, band-member links and members, stored
 * through a CacheStore created per instance. Sync methods write rows stamped with a time and then
 * delete rows whose stamp is older, so a full refresh replaces the previous snapshot. Listing
 * methods build SQL, let ListOptionUtils append filter, order and limit clauses, run it through
 * CacheStore.selectResult with a CursorHandlerTemplate that shapes the JSON, and add a page_info
 * object from a matching COUNT query. The cacheHandler supplies completion flags: listBands waits
 * on them and the cache-info handler reads them.
 */
package com.peldatia.android.bandsdk.cache;

import android.content.Context;

import com.peldatia.android.bandsdk.CacheHandler;
import com.peldatia.android.bandsdk.constant.BandConstants.ResultCode;
import com.peldatia.android.bandsdk.exception.BandException;
import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;
import com.peldatia.android.bandsdk.option.Domain;
import com.peldatia.android.bandsdk.option.ListOption;
import com.peldatia.android.bandsdk.option.ListOptionUtils;
import com.peldatia.android.bandsdk.reponse.ApiResult;
import com.peldatia.android.bandsdk.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk cache의 도메인로직.
 */
public class CacheBO {
    /**
     * Package-wide logger, also used by the cursor handlers in this package.
     */
    static final BandLogger logger = BandLoggerFactory.getLogger(CacheBO.class);

    /**
     * Source of the init, band and all-band completion flags; package-visible because
     * CacheInfoCursorHandler reads it.
     */
    CacheHandler cacheHandler;
    private CacheStore cacheDatabase;

    public CacheBO(Context context, CacheHandler cacheHandler) {
        this.cacheDatabase = new CacheStore(context);
        this.cacheHandler = cacheHandler;
    }

    /**
     * updated_at이 [seconds] 시점과 다른 BandKey 리스트
     *
     * @param seconds
     *            비교할 초단위 시간
     * @return [seconds] 시점에 update가 안된 BandKey 리스트
     */
    private List selectStaleBandKeys(long seconds) {
        List bandKeyList;

        StringBuilder sb = new StringBuilder();
        sb.append("\tSELECT band_key ");
        sb.append("\tFROM bands ");
        sb.append("\tWHERE updated_at != datetime(?,'unixepoch', 'localtime');");

        // The cutoff is bound as a decimal string of epoch seconds; datetime(?, 'unixepoch',
        // 'localtime') turns it into local time text so it can be compared with updated_at.
        final String[] args = { seconds + "" };

        try {
            bandKeyList = (List) cacheDatabase.selectResult(sb.toString(), args, new BandKeyCursorHandler(this));
        } catch (Exception e) {
            // Any query failure yields an empty list, so the caller then deletes no band members.
            logger.e(e);
            return new ArrayList();
        }
        logger.d("deleteBands result : %s", bandKeyList.toString());
        return bandKeyList;
    }

    /**
     * Runs a row query through BandMembersCursorHandler and casts its result to a JSONObject, onto
     * which callers add page_info.
     */
    private JSONObject queryObject(String sql, String args[]) throws JSONException {
        Object results = cacheDatabase.selectResult(sql, args, new BandMembersCursorHandler(this));
        return (JSONObject) results;
    }

    /**
     * Runs a COUNT query and returns page info: total is every match regardless of limit, while
     * page and page_size are echoed from the option only when one was given.
     */
    private JSONObject queryPagedObject(String sql, String[] args, ListOption listOption) throws JSONException {
        final Object result = cacheDatabase.selectResult(sql.toString(), args, new FirstIntResultHandler(this));
        JSONObject pageInfo = new JSONObject();

        pageInfo.put("total", (int) (Integer) result);
        if (listOption != null) {
            pageInfo.put("page", listOption.getPage());
            pageInfo.put("page_size", listOption.getPageSize());
        }
        return pageInfo;
    }

    /**
     * Empties the band, band-member and member tables, in that order.
     */
    public void deleteAllData() {
        cacheDatabase.deleteAllBands();
        cacheDatabase.deleteAllBandMembers();
        cacheDatabase.deleteAllMembers();
    }

    /**
     * bandKey 로 지정한 band 와 band member를 삭제 한다..
     *
     * @param bandKey
     *            bandKey
     */
    public void deleteBandAndBandMembers(String bandKey) {
        // Removes the band row and then its member links; member rows stay and can be cleared
        // later by deleteDanglingMembers.
        cacheDatabase.deleteBand(bandKey);
        cacheDatabase.deleteBandMembers(bandKey);
    }

    /**
     * 지정된 band의 band member 중 updatedAt에 갱신되지 않은 band member를 삭제 한다.
     *
     * @param bandKey
     *            대상 bandKey
     * @param updatedAt
     *            band Member update timestamp 값
     */
    public void deleteBandMembers(String bandKey, long updatedAt) {
        // The updatedAt value is compared with the stamps the links were written with, so it must
        // be in the same unit, such as replaceBandMembers' timeIn1000msec.
        cacheDatabase.deleteBandMembersNotUpdatedSince(bandKey, updatedAt);
    }

    /**
     * bandMemeber와 매칭 되지 않는 member를 삭제 한다.
     */
    public void deleteDanglingMembers() {
        List userKeyList = cacheDatabase.selectDanglingMemberKeys();
        // 100개 단위로 나누어 삭제
        for (int i = 0, c = userKeyList.size(); i < c; i = i + 100) {
            // For 250 keys this deletes [0,100), [100,200) and [200,250); Math.min keeps the last
            // slice inside the list, and an empty list runs no deletes.
            cacheDatabase.deleteMembers(userKeyList.subList(i, Math.min(c, i + 100)));
        }
    }

    /**
     * pseudo band info를 insert한다.
     *
     * @param bandKey
     *            bandKey
     * @param bandName
     *            bandName
     * @param bandId
     *            bandId
     */
    public void insertGuildBand(String bandKey, String bandName, String bandId) {
        // Builds the stored band JSON for a band the server did not return: guild, not school, one
        // member, with a fixed cover image address.
        Map bandObj = new HashMap();
        bandObj.put("band_key", bandKey);
        bandObj.put("name", bandName);
        bandObj.put("is_guild_band", true);
        bandObj.put("is_school_band", false);
        bandObj.put("member_count", 1);
        bandObj.put("cover_image_url", "http://images.example/cover_1.jpg");
        String bandObjStr = new JSONObject(bandObj).toString();
        // The numeric arguments 0, 1, 1 sit in the school flag, guild flag and member count
        // positions used by saveAndDeleteBandsAndMembers, matching the JSON; the stamp is
        // currentTimeMillis() * 1000.
        cacheDatabase.insertBand(bandKey, bandName, 0, 1, 1, bandId, bandObjStr, System.currentTimeMillis() * 1000);
    }

    /**
     * pseudo band member info를 insert한다.
     *
     * @param bandKey
     *            bandKey
     * @param userKey
     *            userKey
     */
    public void insertGuildBandMember(String bandKey, String userKey) {
        // The member must already be cached; otherwise IllegalStateException is thrown before
        // anything is written.
        JSONObject userObj = cacheDatabase.selectMemberJson(userKey);
        if (userObj == null) {
            throw new IllegalStateException("userObj is null");
        }

        String name = userObj.optString("name", "");
        // Missing flags default to app member 1 and message allowed 0.
        int isAppMember = userObj.optBoolean("is_app_member", true) ? 1 : 0;
        int messageAllowed = userObj.optBoolean("message_allowed", false) ? 1 : 0;
        // The link row is written before the member row, each stamped with currentTimeMillis() *
        // 1000 at its own call.
        cacheDatabase.insertBandMember(bandKey, userKey, System.currentTimeMillis() * 1000);
        cacheDatabase.insertMember(userKey, name, isAppMember, messageAllowed, userObj.toString(), System.currentTimeMillis() * 1000);
    }

    /**
     * Lists band-member pairs across every cached band by joining bands, band_members and members;
     * an option that fails validation for the band and member domains is rejected before any query
     * runs.
     */
    public JSONObject listBandMembers(ListOption listOption) {
        logger.d("listBandMembers listOption : %s", listOption);
        if (listOption != null && !listOption.validate(Domain.BAND, Domain.MEMBER)) {
            throw new BandException(ResultCode.INVALID_LIST_OPTION_ERROR);
        }

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("\tSELECT ");
            sb.append("\t\tb.band_key, b.json, m.json ");
            sb.append("\tFROM ");
            sb.append("\t\tbands b JOIN band_members bm ON b.band_key = bm.band_key ");
            sb.append("\t\tJOIN members m ON bm.user_key = m.user_key ");

            final List argList = new ArrayList();
            ListOptionUtils.attachWhereClause(sb, listOption, argList, true, Domain.BAND, Domain.MEMBER);
            ListOptionUtils.attachOrderByClause(sb, listOption, Domain.BAND, Domain.MEMBER);
            ListOptionUtils.attachLimitClause(sb, listOption);
            // With no filter arguments, null is passed instead of an empty array.
            final String args[] = argList.size() > 0 ? (String[]) argList.toArray(new String[0]) : null;
            JSONObject membersJsonObj = queryObject(sb.toString(), args);

            // The count query repeats the joins and WHERE clause but omits ORDER BY and LIMIT, so
            // total covers every match rather than one page.
            sb = new StringBuilder();
            sb.append("\tSELECT ");
            sb.append("\t\tCOUNT(1) ");
            sb.append("\tFROM ");
            sb.append("\t\tbands b JOIN band_members bm ON b.band_key = bm.band_key ");
            sb.append("\t\tJOIN members m ON bm.user_key = m.user_key ");

            // The argument list is cleared and rebuilt by the same helper so the count binds
            // exactly the values the row query used.
            argList.clear();
            ListOptionUtils.attachWhereClause(sb, listOption, argList, true, Domain.BAND, Domain.MEMBER);
            final String countArgs[] = argList.size() > 0 ? (String[]) argList.toArray(new String[0]) : null;
            JSONObject pageInfo = queryPagedObject(sb.toString(), countArgs, listOption);

            membersJsonObj.put("page_info", pageInfo);
            return membersJsonObj;
        } catch (Exception e) {
            // Validation failures above are thrown directly; anything failing inside the queries
            // is wrapped in a BandException here.
            throw new BandException(e);
        }
    }

    /**
     * @param bandKey
     *            bandKey
     * @param listOption
     *            listOption
     * @return JSONObject
     */
    public JSONObject listBandMembers(String bandKey, ListOption listOption) {
        logger.d("listBandMembers (band : %s) listOption : %s", bandKey, listOption);
        if (listOption != null && !listOption.validate(Domain.BAND, Domain.MEMBER)) {
            throw new BandException(ResultCode.INVALID_LIST_OPTION_ERROR);
        }

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("\tSELECT ");
            sb.append("\t\tb.band_key, b.json, m.json ");
            sb.append("\tFROM ");
            sb.append("\t\tbands b JOIN band_members bm ON b.band_key = bm.band_key ");
            sb.append("\t\tJOIN members m ON bm.user_key = m.user_key ");
            sb.append("  WHERE b.band_key = ? ");

            final List argList = new ArrayList();
            // bandKey is added before the option's values because its placeholder comes first in
            // the SQL and ? values bind in order.
            argList.add(bandKey);
            // false is passed here where the other list methods pass true; this query already
            // contains WHERE b.band_key = ?.
            ListOptionUtils.attachWhereClause(sb, listOption, argList, false, Domain.BAND, Domain.MEMBER);
            ListOptionUtils.attachOrderByClause(sb, listOption, Domain.BAND, Domain.MEMBER);
            ListOptionUtils.attachLimitClause(sb, listOption);
            final String args[] = argList.size() > 0 ? (String[]) argList.toArray(new String[0]) : null;
            JSONObject membersJsonObj = queryObject(sb.toString(), args);

            sb = new StringBuilder();
            sb.append("\tSELECT ");
            sb.append("\t\tCOUNT(1) ");
            sb.append("\tFROM ");
            sb.append("\t\tbands b JOIN band_members bm ON b.band_key = bm.band_key ");
            sb.append("\t\tJOIN members m ON bm.user_key = m.user_key ");
            sb.append("  WHERE b.band_key = ? ");

            argList.clear();
            // Re-added after clear so the count query's first placeholder is again bound to
            // bandKey.
            argList.add(bandKey);
            ListOptionUtils.attachWhereClause(sb, listOption, argList, false, Domain.BAND, Domain.MEMBER);
            final String countArgs[] = argList.size() > 0 ? (String[]) argList.toArray(new String[0]) : null;
            JSONObject pageInfo = queryPagedObject(sb.toString(), countArgs, listOption);

            membersJsonObj.put("page_info", pageInfo);

            return membersJsonObj;
        } catch (Exception e) {
            throw new BandException(e);
        }
    }

    /**
     * Lists cached band JSON with page info, but only once band caching or initial caching has
     * finished.
     */
    public JSONObject listBands(ListOption listOption) {
        logger.d("listBands listOption : %s", listOption);
        if (listOption != null && !listOption.validate(Domain.BAND)) {
            throw new BandException(ResultCode.INVALID_LIST_OPTION_ERROR);
        }

        // Up to five checks one second apart: if neither flag turns true, about five seconds pass
        // before the CONNECTION_TIMEOUT below.
        int retry = 0;
        while (retry < 5) {
            // Either flag suffices: a finished band cache or a finished initial cache lets the
            // query run.
            if (cacheHandler.isBandCacheComplete() || cacheHandler.isInitCacheComplete()) {
                try {
                    JSONObject bandsJsonObj = new JSONObject();

                    // The capacity of 10 is only an initial size; the builder grows as clauses are
                    // appended.
                    final StringBuilder sb = new StringBuilder(10);
                    sb.append("\tSELECT \n");
                    sb.append("\t\tjson \n");
                    sb.append("\tFROM \n");
                    sb.append("\t\tbands\n");

                    final List argList = new ArrayList();
                    ListOptionUtils.attachWhereClause(sb, listOption, argList, true, Domain.BAND);
                    ListOptionUtils.attachOrderByClause(sb, listOption, Domain.BAND);
                    ListOptionUtils.attachLimitClause(sb, listOption);
                    final String args[] = argList.size() > 0 ? (String[]) argList.toArray(new String[0]) : null;
                    JSONArray data = (JSONArray) cacheDatabase.selectResult(sb.toString(), args, new JsonArrayCursorHandler(this));
                    bandsJsonObj.put("bands", data);

                    argList.clear();
                    StringBuilder countSql = new StringBuilder();
                    countSql.append("\tSELECT ");
                    countSql.append("\t\tCOUNT(1) ");
                    countSql.append("\tFROM ");
                    countSql.append("\t\tbands");
                    ListOptionUtils.attachWhereClause(countSql, listOption, argList, true, Domain.BAND);

                    final String countArgs[] = (argList.size() > 0) ? (String[]) argList.toArray(new String[0]) : null;

                    final Object result = cacheDatabase.selectResult(countSql.toString(), countArgs, new FirstIntCursorHandler(this));

                    JSONObject pageInfo = new JSONObject();
                    final int total = (Integer) result;

                    pageInfo.put("total", total);
                    if (listOption != null) {
                        pageInfo.put("page", listOption.getPage());
                        pageInfo.put("page_size", listOption.getPageSize());
                    }

                    bandsJsonObj.put("page_info", pageInfo);

                    return bandsJsonObj;
                } catch (Exception e) {
                    // A failing query is wrapped and thrown at once; only the not-ready case is
                    // retried.
                    throw new BandException(e);
                }
            } else {
                try {
                    logger.d("listBands bandCache waiting %d", retry);
                    Thread.sleep(1000);
                } catch (final InterruptedException e) {
                    // An interrupt during the wait is printed and the loop continues with the next
                    // attempt.
                    e.printStackTrace();
                }
            }
            retry++;
        }

        throw new BandException(ResultCode.CONNECTION_TIMEOUT, "band cache timeout.");
    }

    /**
     * Lists cached member JSON with page info, reading the members table alone.
     */
    public JSONObject listMembers(ListOption listOption) {
        logger.d("listMembers  listOption : %s", listOption);
        if (listOption != null && !listOption.validate(Domain.BAND, Domain.MEMBER)) {
            throw new BandException(ResultCode.INVALID_LIST_OPTION_ERROR);
        }

        try {
            StringBuilder sbSql = new StringBuilder();
            // user_key is column 0 and json column 1, the column MembersCursorHandler parses.
            sbSql.append("\tSELECT user_key, json ");
            sbSql.append("\tFROM members ");
            final List argList = new ArrayList();
            ListOptionUtils.attachWhereClause(sbSql, listOption, argList, true, Domain.MEMBER);
            ListOptionUtils.attachOrderByClause(sbSql, listOption, Domain.MEMBER);
            ListOptionUtils.attachLimitClause(sbSql, listOption);
            final String args[] = argList.size() > 0 ? (String[]) argList.toArray(new String[0]) : null;
            JSONObject membersJsonObj = (JSONObject) cacheDatabase.selectResult(sbSql.toString(), args, new MembersCursorHandler(this));

            // Cleared so the count query's WHERE clause re-adds its own copy of the arguments.
            argList.clear();

            sbSql = new StringBuilder();
            sbSql.append("\tSELECT COUNT(1) ");
            sbSql.append("\tFROM members ");
            ListOptionUtils.attachWhereClause(sbSql, listOption, argList, true, Domain.MEMBER);
            final String countArgs[] = (argList.size() > 0) ? (String[]) argList.toArray(new String[0]) : null;

            JSONObject pageInfo = queryPagedObject(sbSql.toString(), countArgs, listOption);
            membersJsonObj.put("page_info", pageInfo);

            return membersJsonObj;
        } catch (Exception e) {
            throw new BandException(e);
        }
    }

    /**
     * band member와 member 정보를 저장한다.
     *
     * @param bandKey
     *            bandKey
     * @param memberJson
     *            band member JSONObject
     * @param timeIn1000msec
     *            band member의 갱신 시간
     */
    public void replaceBandMembers(String bandKey, JSONObject memberJson, long timeIn1000msec) {
        // Writes the band-member link and then the member row, both with the caller's
        // timeIn1000msec stamp, so deleteBandMembers(bandKey, updatedAt) can later remove links
        // not refreshed in this pass.
        String userKey = JSONUtils.getString(memberJson, "user_key");
        String name = JSONUtils.getString(memberJson, "name");
        // Missing is_app_member and message_allowed both default to true, stored as 1.
        int isAppMember = JSONUtils.getBoolean(memberJson, "is_app_member", true) ? 1 : 0;
        int messageAllowed = JSONUtils.getBoolean(memberJson, "message_allowed", true) ? 1 : 0;
        cacheDatabase.insertBandMember(bandKey, userKey, timeIn1000msec);
        cacheDatabase.insertMember(userKey, name, isAppMember, messageAllowed, memberJson.toString(), timeIn1000msec);
    }

    /**
     * @param memberListData  member list api result data
     * @return inserted member count
     */
    public int saveAndDeleteBandsAndMembers(ApiResult memberListData) {
        int insertedMemberCount = 0;
        try {
            // Expects the result data to contain a bands array; a missing array or malformed band
            // lands in the JSONException handler below.
            JSONArray bands = memberListData.getResultData().getJSONArray("bands");
            // One epoch-second stamp marks every band written in this pass; bands absent from the
            // response keep an older updated_at and count as stale below.
            long updatedAt = System.currentTimeMillis() / 1000;
            for (int i = 0, c = bands.length(); i < c; i++) {
                JSONObject band = bands.getJSONObject(i);
                String bandKey = JSONUtils.getString(band, "band_key");
                String name = JSONUtils.getString(band, "name");
                int memberCount = JSONUtils.getInt(band, "member_count");

                // Both flags default to true when absent, stored as 1.
                int isSchoolBand = JSONUtils.getBoolean(band, "is_school_band", true) ? 1 : 0;
                int isGuildBand = JSONUtils.getBoolean(band, "is_guild_band", true) ? 1 : 0;
                String bandId = JSONUtils.getString(band, "band_id", "");

                // For guild bands the band_id is kept in its column but stripped from the stored
                // JSON.
                if (isGuildBand == 1 && band.has("band_id")) {
                    band.remove("band_id");
                }

                cacheDatabase.insertBand(bandKey, name, isSchoolBand, isGuildBand, memberCount, bandId, band.toString(), updatedAt);
                // The return value sums member_count over the response; bands of 3 and 5 members
                // give 8.
                insertedMemberCount += memberCount;
            }
            logger.d("replaceBands : %s", bands.length());

            // stale band의 band member를 삭제
            List bandKeyList = selectStaleBandKeys(updatedAt);
            logger.d("saveAndDeleteBandsAndMembers deleteBandKeyList : %s", bandKeyList.toString());
            // Stale keys are read from bands before the stale bands themselves are deleted, so
            // their member links are removed first.
            for (Object aBandKeyList : bandKeyList) {
                String bandKey = (String) aBandKeyList;
                cacheDatabase.deleteBandMembers(bandKey);
            }

            // Bands whose stamp is older than this pass are removed last.
            cacheDatabase.deleteBandsNotUpdatedSince(updatedAt);
            return insertedMemberCount;
        } catch (JSONException e) {
            // On a JSON error the deletions are skipped and the partial count so far is returned.
            logger.e(e);
        }
        return insertedMemberCount;
    }

    /**
     * member_count가 0보다 크고 band의 캐쉬가 만료된 band 목록
     *
     * @return 만료시간이 지난 band list JSONArray
     */
    public JSONArray selectCacheExpiredBandJsonArray() {
        // Only bands with members and an expired_at earlier than the current local time qualify;
        // any failure gives an empty array.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("\tSELECT json");
            sb.append("\tFROM bands");
            sb.append("\tWHERE member_count > 0 AND ");
            sb.append("\texpired_at < DATETIME('now','localtime');");
            final Object result = cacheDatabase.selectResult(sb.toString(), null, new BandJsonCursorHandler(this));
            return (JSONArray) result;
        } catch (Exception e) {
            logger.e(e);
            return new JSONArray();
        }
    }

    public JSONObject selectCacheInfo() {
        try {
            StringBuilder sb = new StringBuilder();
            // The row tagged 0 carries the summed member_count and the row tagged 1 the number of
            // band_members rows; CacheInfoCursorHandler tells them apart by that tag.
            sb.append("\tSELECT 0, SUM(member_count) ");
            sb.append("\tFROM bands");
            sb.append("\tUNION ALL ");
            sb.append("\tSELECT 1, COUNT(1) ");
            sb.append("\tFROM band_members");
            return (JSONObject) cacheDatabase.selectResult(sb.toString(), null, new CacheInfoCursorHandler(this));
        } catch (Exception e) {
            // If the query fails, zero counts are reported together with the current init-complete
            // flag.
            logger.e(e);
            Map map = new HashMap();
            map.put("cached", 0);
            map.put("total", 0);
            map.put("complete", cacheHandler.isInitCacheComplete());
            return new JSONObject(map);
        }
    }

    /**
     * Returns {"band_id": ...} for a cached guild band, or null when the key is missing or the
     * band is not a guild band.
     */
    public JSONObject selectGuildBandId(String bandKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("\tSELECT ");
        sb.append("\t\tband_id ");
        sb.append("\tFROM ");
        sb.append("\t\tbands ");
        sb.append("\tWHERE ");
        sb.append("\t\tband_key = ? AND is_guild_band = 1 ");
        sb.append("\tLIMIT 1;");

        final String[] whereArgs = { bandKey };

        return (JSONObject) selectObjectUsingCursorHandler(sb.toString(), whereArgs, new GuildBandIdCursorHandler(this));
    }

    /**
     * SQL을 실행하고 반환 값을 {@link CursorHandlerTemplate} 를 구현클래스를 이용하여 처리 후 반환
     *
     * @param sql
     *            sql
     * @param args
     *            args
     * @param handler
     *            {@link CursorHandlerTemplate} 구현체
     * @return Object cursor에서 추출된 객체
     */
    public Object selectObjectUsingCursorHandler(String sql, String[] args, CursorHandlerTemplate handler) {
        // Errors are logged and rethrown as BandException, unlike selectCacheInfo and
        // selectCacheExpiredBandJsonArray, which fall back to default values.
        try {
            return cacheDatabase.selectResult(sql, args, handler);
        } catch (Exception e) {
            logger.e(e);
            throw new BandException(e);
        }

    }

    /**
     * 사용자의 Profile을 JSON형식으로 반환
     *
     * @param userKey
     *            userKey
     * @return 사용자 profile JSON
     */
    public JSONObject selectProfile(String userKey) {
        // Returns the member's stored json, or null when no member has this key.
        StringBuilder sb = new StringBuilder();
        sb.append("\tSELECT ");
        sb.append("\t\tjson");
        sb.append("\tFROM ");
        sb.append("\t\tmembers ");
        sb.append("\tWHERE ");
        sb.append("\t\tuser_key = ?;");

        final String[] whereArgs = { userKey };

        return (JSONObject) selectObjectUsingCursorHandler(sb.toString(), whereArgs, new ProfileCursorHandler(this));
    }

    /**
     * bands table의 expired_at를 갱신한다.
     *
     * @param bandKey
     *            band_key
     * @param fixedTime
     *            설정될 고정시간
     */
    public void updateBandsExpiredAt(String bandKey, long fixedTime) {
        cacheDatabase.updateBandsExpiredAt(bandKey, fixedTime);
    }

}
