// Stand-in for the AppLovin SDK's public user-service interface (not served by any registry).
package com.applovin.sdk;

public interface AppLovinUserService {
}
