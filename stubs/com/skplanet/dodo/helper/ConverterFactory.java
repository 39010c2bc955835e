// Stand-in for ONE store's in-app purchase library ("dodo" IAP): it is not served by Maven Central.
// It talks to no store; a payment answers as unpaid (user cancel, code 9100) unless a test queues a result.
package com.skplanet.dodo.helper;

import com.skplanet.dodo.pdu.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConverterFactory {

    /** Turns a payment answer's JSON body into a {@link Response}. */
    public static class Converter {
        private Converter() {
        }

        /** Returns null when the body is not JSON or has no "result" object. */
        public Response fromJson(String json) {
            try {
                final JSONObject result = new JSONObject(json).optJSONObject("result");
                if (result == null) {
                    return null;
                }
                final Response response = new Response();
                response.result.code = result.optString("code");
                response.result.message = result.optString("message");
                response.result.txid = result.optString("txid");
                response.result.receipt = result.optString("receipt");
                return response;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    private static final Converter CONVERTER = new Converter();

    private ConverterFactory() {
    }

    public static Converter getConverter() {
        return CONVERTER;
    }
}
