// Stand-in for ONE store's in-app purchase library ("dodo" IAP): it is not served by Maven Central.
// It talks to no store; a payment answers as unpaid (user cancel, code 9100) unless a test queues a result.
package com.skplanet.dodo.helper;

/** What a payment request asks for; the stand-in store accepts every request. */
public class PaymentParams {
    private final String mAppId;
    private final String mProductId;
    private final String mTid;
    private final String mBpInfo;

    private PaymentParams(Builder builder) {
        mAppId = builder.mAppId;
        mProductId = builder.mProductId;
        mTid = builder.mTid;
        mBpInfo = builder.mBpInfo;
    }

    public static class Builder {
        private final String mAppId;
        private final String mProductId;
        private String mTid;
        private String mBpInfo;

        public Builder(String appId, String productId) {
            mAppId = appId;
            mProductId = productId;
        }

        public Builder addTid(String tid) {
            mTid = tid;
            return this;
        }

        public Builder addBpInfo(String bpInfo) {
            mBpInfo = bpInfo;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }

    @Override
    public String toString() {
        return "PaymentParams{appId=" + mAppId + ", productId=" + mProductId + ", tid=" + mTid + ", bpInfo=" + mBpInfo + "}";
    }
}
