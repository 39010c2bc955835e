/*
 * Wraps a plain Runnable as a task tagged "TaskRunnable", with background false by default; run()
 * only delegates.
 */
package com.applovin.b.e.e;

public class e
        extends a_2
{
    private final Runnable a;

    public e(com.applovin.b.e.w sdk, Runnable runnable)
    {
        this(sdk, false, runnable);
    }

    public e(com.applovin.b.e.w sdk, boolean background, Runnable runnable)
    {
        super("TaskRunnable", sdk, background);

        this.a = runnable;
    }

    @Override
    public void run() {
        a.run();
    }
}
