package com.peldatia.android.bandsdk.constant;

import java.util.List;

public enum BandAuthScope {
    /** 내 프로필 조회 */
    READ_MY_PROFILE,
    /** 밴드 글 작성 */
    WRITE_POST,
    /** 채팅 전송 */
    SEND_CHAT,
    /** 밴드 목록 및 밴드에 가입된 멤버 목록 조회 */
    READ_BAND_AND_USERS_LIST,
    /** 길드 밴드 권한 */
    GUILD_BAND,
    /** 게임 팬밴드 권한 */
    GAME_FAN_BAND;

    /**
     * 권한 목록을 쉼표로 구분된 이름 문자열로 만든다.
     */
    public static String listToString(List<BandAuthScope> scopeList) {
        StringBuilder scope = new StringBuilder();
        for (BandAuthScope s : scopeList) {
            scope.append(s.name());
            // Joins names with commas and no trailing comma, e.g. [READ_MY_PROFILE, WRITE_POST]
            // gives "READ_MY_PROFILE,WRITE_POST". An empty list gives "".
            if (scopeList.indexOf(s) != scopeList.size() - 1) {
                scope.append(',');
            }
        }
        return scope.toString();
    }
}
