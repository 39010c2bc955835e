/*
 * Wraps a single session key string, exposed through a getter and printed by toString.
 */
package com.fendabex.adiscope.core.model;

public class SessionInit {
    private String sessionKey;

    public String getSessionKey() {
        return sessionKey;
    }

    @Override
    public String toString() {
        return "SessionInit{" +
                "sessionKey='" + sessionKey + '\'' +
                '}';
    }
}
