// Stand-in for the AppLovin SDK's setting names (not served by any registry).
package com.applovin.impl.sdk.settings;

public class SettingKeys {
    public static final String CONSENT_DIALOG_STATE = "consent_dialog_state";
}
