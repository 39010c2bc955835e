// Stand-in for Facebook (Meta) Audience Network: its .aar has live network code; this one serves no
// ads and makes no network requests.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
