// Stand-in for the AppLovin SDK's text holder (not served by any registry): only the source that a
// detail row reads its title and live text from.
package com.applovin.impl.sdk;

import android.content.Context;

public class AppLovinText {
    public interface SessionStore {
        String getTitle();

        String getDetailText(Context context);
    }
}
