// Stand-in for ONE store's in-app purchase library ("dodo" IAP): it is not served by Maven Central.
// It talks to no store; a payment answers as unpaid (user cancel, code 9100) unless a test queues a result.
package com.skplanet.dodo.pdu;

/** A parsed payment answer. */
public class Response {

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
    }

    public final Result result = new Result();

    @Override
    public String toString() {
        return "Response{code=" + result.code + ", message=" + result.message + ", txid=" + result.txid + ", receipt=" + result.receipt + "}";
    }
}
