// Stand-in for the Tapjoy ad SDK: purchase/reward request handed to TJPlacementListener (never
// sent by this stand-in).
package com.tapjoy;

public interface TJActionRequest {
}
