/*
 * Implements OptionSetter by handing each option to the AdiscopeSdk singleton, which upper-cases a
 * non-empty child flag.
 */
package com.fendabex.adiscope.core;

import com.fendabex.adiscope.OptionSetter;

public class AdiscopeOptionSetter implements OptionSetter {
    @Override
    public void setUseCloudFrontProxy(boolean b) {
        AdiscopeSdk.getInstance().setUseCloudFrontProxy(b);
    }

    @Override
    public void setChildYN(String childYn) {
        AdiscopeSdk.getInstance().setChildYn(childYn);
    }
}
