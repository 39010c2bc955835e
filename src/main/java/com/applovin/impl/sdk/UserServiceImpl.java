/*
 * Holds a settings reference for the user service; its only shown behaviour is a fixed string
 * form.
 */
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinUserService;

public class UserServiceImpl
    implements AppLovinUserService
{

    private final SdkSettings settings;

    UserServiceImpl(SdkSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public String toString()
    {
        return "UserService{}";
    }
}
