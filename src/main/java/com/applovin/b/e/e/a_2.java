package com.applovin.b.e.e;

import android.content.Context;

/**
 * Base for SDK tasks. The tag, SDK, logger and context are captured once at construction, and
 * every log call below is tagged with that tag.
 */
public abstract class a_2
    implements Runnable
{
    private final Context d_3;
    private final boolean e_3;
    protected final com.applovin.b.e.w b_3;
    private final com.applovin.b.e.ad c_3;
    private final String a;

    /**
     * Background defaults to false.
     */
    public a_2(String tag, com.applovin.b.e.w sdk)
    {
        this(tag, sdk, false);
    }

    /**
     * Base task with the given tag.
     * @param tag       Tag to tag the logger with.
     * @param sdk       SDK instance that supplies the logger and the context.
     * @param background Value returned by {@link #f()}.
     */
    public a_2(String tag, com.applovin.b.e.w sdk, boolean background)
    {
        this.a = tag;
        this.b_3 = sdk;
        // The logger and context are read from sdk here, so sdk must not be null. Later calls on
        // sdk are not reflected in these fields.
        this.c_3 = sdk.u();
        this.d_3 = sdk.E();
        this.e_3 = background;
    }

    protected void a(String info)
    {
        c_3.b(a, info);
    }

    protected void a(String alert, Throwable error)
    {
        c_3.b(a, alert, error);
    }

    protected void b(String info)
    {
        c_3.c(a, info);
    }

    protected com.applovin.b.e.w c()
    {
        return b_3;
    }

    protected void c(String warning)
    {
        c_3.d(a, warning);
    }

    public String d()
    {
        return a;
    }

    protected void d(String alert)
    {
        c_3.e(a, alert);
    }

    protected Context e()
    {
        return d_3;
    }

    public boolean f()
    {
        return e_3;
    }
}
