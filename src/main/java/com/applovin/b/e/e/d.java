/*
 * Builds a JSON body from optional identifiers and subclass fields, then sends it as a POST
 * request to the endpoint from a(). The request goes to the SDK's queue from L(), wrapped in a
 * listener that forwards errors and responses to the caller's callback.
 */
package com.applovin.b.e.e;

import org.json.JSONObject;

/**
 * A base task that builds a JSON request body and sends it as a POST request.
 */
public abstract class d
extends a_2 {

    protected d(String tag, com.applovin.b.e.w sdk) {
        super(tag, sdk);
    }

    /**
     * @return Endpoint of the request.
     */
    protected abstract String a();

    protected void a(final int errorCode)
    {
        // The default error handling passes the code with the SDK to j.a.
        com.applovin.b.e.g.j.a(errorCode, b_3);
    }

    /**
     * Adds the subclass's own fields to the request body being
     * constructed.
     */
    protected abstract void a(JSONObject requestBody);

    void a(JSONObject requestBody, final com.applovin.b.e.f.b.c<JSONObject> callback)
    {
        // The endpoint from a() feeds both j.a and j.b; the caller's body is attached, an empty
        // JSONObject is passed as an Object argument, and a_() supplies the integer setting.
        com.applovin.b.e.f.c request = ((com.applovin.b.e.f.c.a_2) com.applovin.b.e.f.c.a(b_3)
                .a(com.applovin.b.e.g.j.a(a(), b_3))
                .c(com.applovin.b.e.g.j.b(a(), b_3))
                .a(com.applovin.b.e.g.j.e(b_3))
                .b("POST")
                .a(requestBody))
                .a((Object) new JSONObject())
                .a(a_())
                .a();

        final ad<JSONObject> responseListener = new ad<JSONObject>(request, b_3)
        {
            @Override
            public void a(int errorCode)
            {
                callback.a(errorCode);
            }

            @Override
            public void a(JSONObject response, int responseCode)
            {
                callback.a(response, responseCode);
            }
        };
        // Settings aI and aJ are applied to the listener before it is queued.
        responseListener.a(com.applovin.b.e.c.b.aI);
        responseListener.b(com.applovin.b.e.c.b.aJ);

        b_3.L().a(responseListener);
    }

    protected abstract int a_();


    protected JSONObject i()
    {
        JSONObject requestBody = new JSONObject();

        String cuid = b_3.i();
        // cuid is added only when setting dG is on and p.b accepts the value; each token depends
        // only on its own setting.
        if ((b_3.a(com.applovin.b.e.c.b.dG).booleanValue()) && (com.applovin.b.e.g.p.b(cuid))) {
            com.applovin.b.e.g.k.a(requestBody, "cuid", cuid, b_3);
        }
        if (b_3.a(com.applovin.b.e.c.b.dI).booleanValue()) {
            com.applovin.b.e.g.k.a(requestBody, "compass_random_token", b_3.j(), b_3);
        }
        if (b_3.a(com.applovin.b.e.c.b.dK).booleanValue()) {
            com.applovin.b.e.g.k.a(requestBody, "applovin_random_token", b_3.k(), b_3);
        }
        // Subclass fields are added after the identifier fields.
        a(requestBody);

        return requestBody;
    }
}
