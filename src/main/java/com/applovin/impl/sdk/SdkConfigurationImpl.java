/*
 * Exposes SDK configuration values backed by the settings store, turning the stored consent dialog
 * state string into an enum value.
 */
package com.applovin.impl.sdk;

import com.applovin.impl.sdk.settings.SettingKeys;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class SdkConfigurationImpl
    implements AppLovinSdkConfiguration
{

    private final SdkSettings settings;

    public SdkConfigurationImpl(SdkSettings settings)
    {
        this.settings = settings;
    }

    public AppLovinSdkConfiguration.ConsentDialogState getConsentDialogState()
    {
        // Case-insensitive match: "Applies" gives APPLIES, "DOES_NOT_APPLY" gives DOES_NOT_APPLY,
        // and null or any other text gives UNKNOWN.
        String s = settings.get(SettingKeys.CONSENT_DIALOG_STATE);
        if ("applies".equalsIgnoreCase(s))
        {
            return AppLovinSdkConfiguration.ConsentDialogState.APPLIES;
        }
        return !"does_not_apply".equalsIgnoreCase(s) ? AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN : AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY;
    }

    @Override
    public String toString()
    {
        // Reads settings on each call, so the text follows the current stored value.
        return (new StringBuilder()).append("AppLovinSdkConfiguration{consentDialogState=").append(getConsentDialogState()).append("}").toString();
    }

}
