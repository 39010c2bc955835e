// Stand-in for the Mintegral SDK's frequency record (obfuscated name; not served by any registry): a
// campaign's id, its caps, impressions, clicks and the time it was first shown.
package com.mintegral.msdk.base.entity;

public class e {
    public String id;
    public int fca, fcb, impressions, clicks;
    public long time;

    public void a(String id) {
        this.id = id;
    }

    public void a(int fca) {
        this.fca = fca;
    }

    public void b(int fcb) {
        this.fcb = fcb;
    }

    public void c(int impressions) {
        this.impressions = impressions;
    }

    public void d(int clicks) {
        this.clicks = clicks;
    }

    public void a(long time) {
        this.time = time;
    }
}
