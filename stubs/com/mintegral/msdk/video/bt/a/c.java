// Stand-in for the Mintegral SDK's view operator (obfuscated name; not served by any registry), the
// outer class of c$2: it keeps the campaign last shown in each unit. It holds no anonymous class, so
// that c$2 stays the only class of that name.
package com.mintegral.msdk.video.bt.a;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.HashMap;
import java.util.Map;

public class c {
    private final Map<String, CampaignEx> shown = new HashMap<>();

    static void access$3900(c outer, String unitId, CampaignEx campaign) {
        outer.shown.put(unitId, campaign);
    }
}
