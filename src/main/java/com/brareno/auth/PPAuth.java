package com.brareno.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.Member;

import java.util.Map;

/**
 * Authentication component interface. 
 */
public interface PPAuth {
    
    /**
     * A lazily created singleton using double-checked locking. The volatile field keeps other
     * threads from seeing a partly built PPAuthImpl.
     */
    public static class Factory {
        private static volatile PPAuth instance;
        public static PPAuth getInstance() {
            if(instance == null) {
                synchronized (PPAuth.class) {
                    if (instance == null) {
                        instance = new PPAuthImpl();
                    }
                }
            }
            // Every call returns the same instance for the life of the class loader.
            return instance;
        }
    }
    
    /**
     * Returns current login member. null means that a user is not logged in.
     *
     * @return current login member
     */
    public Member getLoginMember();

    /**
     * 로그인 결과를 리턴합니다.
     */
    public LoginResult getLoginResult();

    /**
     *
     * 발급받은 accessToken을 리턴합니다.<br>
     *  accessToken이 유효한지 여부는 이 함수를 이용해 검증할 수 없습니다. <br>
     *  유효한 accessToken을 얻기 위해서는 isLogin() 함수를 먼저 호출하고 true를 리턴한 후 accessToken을 불러와주세요. <br>
     *
     */
    public String getAccessToken();

    /**
     * 로그인 여부를 리턴합니다.
     *
     * @return {@code true} if logined
     */
    public boolean isLogin();
    
    /**
     * PMANG+ 관리자가 승인한 본인인증 창을 띄웁니다. 
     * @param certType 본인인증 창을 구분하는 값입니다. 해당 값은 PMAng+를 통해 승인된 값을 사용해야 합니다.
     * @param callback 인증 완료 후 처리할 callback.
     */
    public void openPersonCert(Activity activity, String certType, PPCallback<Void> callback);

    /*
     * API를 요청하고 응답 문자열을 callback으로 전달합니다.
     */
    public AsyncTask<?, ?, ?> request(String httpMethod, String path, Map<String, Object> params, boolean auth, PPCallback<String> callback);
}
