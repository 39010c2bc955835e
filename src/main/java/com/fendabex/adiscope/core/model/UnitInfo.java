/*
 * Models one ad unit: live, active and time-limited flags, reward unit and amount, identifiers,
 * and its ordered list of networks. Each NetworkMeta keeps a network's server parameters and
 * display fields plus a start timestamp, so getElapsedTime reports how long ago the time given to
 * setElapsedTime was.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitInfo {

    public static class NetworkMeta {
        private Map<String, String> serverParameters = new HashMap<>();
        private boolean networkType;
        private String unitName;
        private String ecpm;
        private String adiscopeTraceId;
        private String instanceName;
        private String name;
        private boolean clientReward;
        /**
         * Stores a start time in milliseconds, not a duration; getElapsedTime subtracts it from
         * the current time.
         */
        private long elapsedTime;

        public String getUnitName() {
            return unitName;
        }

        public String getEcpm() {
            return ecpm;
        }

        public String getInstanceName() {
            return instanceName;
        }

        public String getName() {
            return name;
        }

        public boolean isClientReward() {
            return clientReward;
        }

        /**
         * Computed on every call: with 1000 stored and currentTimeMillis at 4500 it returns 3500.
         * If setElapsedTime was never called the field is 0, so the result is the whole current
         * epoch time.
         */
        public long getElapsedTime() {
            return System.currentTimeMillis() - elapsedTime;
        }

        public String getAdiscopeTraceId() {
            return adiscopeTraceId;
        }

        public boolean getNetworkType() {
            return networkType;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }


        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public void setEcpm(String ecpm) {
            this.ecpm = ecpm;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }
    }

    private boolean live;
    private boolean active;
    private boolean timeLimited;
    private String rewardUnit;
    private long rewardAmount;
    private String token;
    private String guid;
    private String xb3TraceId;
    /**
     * Starts empty rather than null, and getNetworks returns this same list.
     */
    private List<NetworkMeta> networks = new ArrayList<>();

    public boolean isActive() {
        return active;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public boolean isLive() {
        return live;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    public String getToken() {
        return token;
    }

    public String getGuid() {
        return guid;
    }

    public String getXb3TraceId() {
        return xb3TraceId;
    }
}
