// Stand-in for the Vungle 6.x SDK: play options for Vungle.playAd (no options are kept).
package com.vungle.warren;

public class AdConfig {
}
