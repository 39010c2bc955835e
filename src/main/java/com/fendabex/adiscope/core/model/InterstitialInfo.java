/*
 * Holds an interstitial unit's active and live flags and the ordered networks configured for it,
 * each with a unit id, name, trace id and string server parameters. The getters hand out the
 * stored list and map themselves, so a caller that adds to them changes this object; only the unit
 * id has a setter.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialInfo {
    private boolean active;
    private boolean live;
    private List<NetworkMeta> networks = new ArrayList<>();

    public boolean isActive() {
        return active;
    }

    public boolean isLive() {
        return live;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    public static class NetworkMeta {
        private String unitId;
        private String name;
        private String adiscopeTraceId;
        private Map<String, String> serverParameters = new HashMap<>();

        public void setUnitId(String unitId) {
            this.unitId = unitId;
        }

        public String getUnitId() {
            return unitId;
        }

        public String getName() {
            return name;
        }

        public String getAdiscopeTraceId() {
            return adiscopeTraceId;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }
    }
}
