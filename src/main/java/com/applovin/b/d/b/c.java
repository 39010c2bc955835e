/*
 * Abstract base that stores a name, a b_2 value, a w context and a tag, and logs messages under
 * that tag. Instance logging goes through the ad taken from the context, while the static method
 * routes through the static w or through m's entries.
 */
package com.applovin.b.d.b;

import com.applovin.b.d.h;
import com.applovin.b.e.ad;
import com.applovin.b.e.w;
import com.applovin.c.b_2;
import com.applovin.c.c_2;
import com.applovin.e.m;

public abstract class c {
    private static w a;
    protected c_2 h = null;
    protected final String e;
    protected final b_2 f;
    protected final w b_3;
    protected final String d_3;
    protected final ad c_3;
    protected final h.a_2 g;

    protected c(String name, b_2 spec, String cmd, w ctx) {
        this.e = name;
        this.f = spec;
        this.b_3 = ctx;
        this.d_3 = cmd;
        // Taken once here, so ctx must be non-null or construction throws NullPointerException.
        this.c_3 = ctx.u();
        this.g = new h.a_2();
    }

    // Logs through the shared SDK if one is set, otherwise through every SDK instance that is not disabled.
    public static void a(String cmd, String msg) {
        if (a != null) {
            a.u().b(cmd, msg);
            return;
        }
        for (m state : m.g()) {
            w sdk = state.c;
            if (!sdk.e()) {
                sdk.u().b(cmd, msg);
            }
        }
    }

    public void a(c_2 ivl) {
        this.c_3.b(this.d_3, "Setting listener: " + ivl);
        // Logs before replacing any earlier value, so the log shows the new one.
        this.h = ivl;
    }

    public void b(String msg) {
        // Uses the tag passed as cmd.
        this.c_3.b(this.d_3, msg);
    }

    public String f() {
        return this.e;
    }
}
