/*
 * Sets the child flag and the CloudFront proxy choice.
 */
package com.fendabex.adiscope;

public interface OptionSetter {

    public void setChildYN(String childYN);

    public void setUseCloudFrontProxy(boolean useCloudFrontProxy);

}
