package com.peldatia.android.bandsdk.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SDK에서 제공하는 api의 callback 호출 정보를 등록한다.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface AsyncCallback {
   
   /** 복사해야 할 파라미터 */
   Class[] copyableArguments() default {};
   
   /** done(JSONObject) 에 전달할 결과 json 파라미터에 CacheInfo를 포함할 건지 true/false */
   boolean isIncludeCacheInfo() default false;
   
   /** 에러 응답이 올경우 SDK에서 access token renew를 시도할지 true/false */
   boolean checkAccessTokenRenew() default false;
   
   /** access token renew 과정에서 에러가 없을경우 API를 다시 요청할지 true/false */
   boolean retryAfterRenewToken() default false;
   
   /** Cache Manager를 호출할 것인지 true/false */
   boolean invokeCacheManager() default false;
   
}
