/*
 * Decides whether test mode applies. The constructor reads a flag stored under d.B, and
 * a(JSONObject) can turn it on from the response's test_mode_idfas or from other settings. c()
 * stores true under d.B.
 */
package com.applovin.b.d.e.c.c;

import com.applovin.b.e.c.d;
import com.applovin.b.e.g.k;
import com.applovin.b.e.w;

import org.json.JSONArray;
import org.json.JSONObject;

public class c {
    private final w a;

    private String c = "";
    private boolean b;

    public c(w sdk) {
        this.a = sdk;

        b = sdk.b(d.B, false);
        sdk.b(d.B);
    }

    public void a(String idfa, boolean persisted) {
        if (persisted) {
            a.a(d.A, idfa);
        } else {
            this.c = idfa;
        }
    }

    public void a(JSONObject response) {
        // Once the flag is true, later responses cannot turn it off.
        if (b) {
            return;
        }

        JSONArray testModeIdfas = k.b(response, "test_mode_idfas", new JSONArray(), a);

        b = k.a(a.O().d().b, testModeIdfas) || a.O().c().h || a.O().a().A;
    }

    public boolean a() {
        return b;
    }

    public String b() {
        return c;
    }

    public void c() {
        a.a(d.B, true);
    }
}
