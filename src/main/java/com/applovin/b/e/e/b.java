/*
 * Runs a reporting task: g() supplies a result, which is wrapped into a request body with its
 * "result" value and optional "params" map and sent through the inherited POST helper. Failures go
 * to the inherited error-code handler and responses go to b(JSONObject). When g() returns null, no
 * request is made and h() runs instead.
 */
package com.applovin.b.e.e;

import java.util.Map;

import org.json.JSONObject;

public abstract class b
        extends d
{
    protected b(String tag, com.applovin.b.e.w sdk)
    {
        super(tag, sdk);
    }

    private JSONObject a(com.applovin.b.e.a.c result)
    {
        // Starts from the shared body from i(), so the identifier fields and subclass fields
        // precede "result".
        JSONObject body = i();
        com.applovin.b.e.g.k.a(body, "result", result.b(), b_3);

        Map<String, String> resultParams = result.a();
        // A null params map leaves out the "params" key.
        if (resultParams != null) {
            com.applovin.b.e.g.k.a(body, "params", new JSONObject(resultParams), b_3);
        }
        return body;
    }

    @Override
    protected int a_()
    {
        // Setting bG becomes the integer the request builder receives from a_().
        return b_3.a(com.applovin.b.e.c.b.bG).intValue();
    }

    protected abstract void b(JSONObject paramJSONObject);

    protected abstract com.applovin.b.e.a.c g();

    protected abstract void h();

    @Override
    public void run()
    {
        com.applovin.b.e.a.c result = g();
        if (result != null) {
            a(a(result), new com.applovin.b.e.f.b.c<JSONObject>()
            {
                @Override
                public void a(int errorCode)
                {
                    b.this.a(errorCode);
                }

                @Override
                public void a(JSONObject response, int responseCode)
                {
                    b.this.b(response);
                }
            });
        } else {
            h();
        }
    }
}
