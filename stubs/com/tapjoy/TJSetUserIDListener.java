// Stand-in for the Tapjoy ad SDK: result of Tapjoy.setUserID.
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();

    void onSetUserIDFailure(String message);
}
