/*
 * A mutable holder of twelve device and app strings, filled one field at a time through setters.
 * It has no getters, so outside code reads the values only through reflection, as a JSON writer
 * does.
 */
package com.fendabex.adiscope.core.model;

/**
 * Device and app description sent as JSON in the user-agent header.
 */
public class UserAgent {
    /**
     * Every field is a String, including numeric values such as versionCode and the SDK levels, so
     * each is stored exactly as the caller formatted it. A field that is never set stays null.
     */
    private String os;
    private String osVersion;
    private String sdkVersion;
    private String model;
    private String locale;
    private String location;
    private String installerName;
    private String packageName;
    private String versionCode;
    private String versionName;
    private String minSdkVersion;
    private String targetSdkVersion;

    /**
     * The setters do no checking, so null or empty values are kept as given.
     */
    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setInstallerName(String installerName) {
        this.installerName = installerName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setMinSdkVersion(String minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setTargetSdkVersion(String targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }
}
