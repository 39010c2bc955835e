/*
 * Describes media-level ad configuration: per-network metadata in networks, and unitInfo, whose
 * second-level maps are keyed by network name. removeInvalidNetwork prunes one network name from
 * both structures, and getValidNetworkMetas returns only the networks that some unitInfo entry
 * still names, so calling the first changes what the second returns. The initialize flag is the
 * only top-level field with a setter.
 */
package com.fendabex.adiscope.core.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaInfo {
    public static final String NETWORK_KEY_NAME = "network";

    public static class NetworkMeta {
        public static class Instance {
            public static final String PLACEMENT_KEY = "placement";
            public static final String INSTANCE_NAME_KEY = "instanceName";

            private boolean activated;
            private String instanceName;
            private String placement;

            public boolean isActivated() {
                return activated;
            }

            public String getInstanceName() {
                return instanceName;
            }

            public String getPlacement() {
                return placement;
            }

            @Override
            public String toString() {
                return "NetworkMeta.Instance {" +
                        "activated='" + activated + "'" +
                        "instanceName='" + instanceName + '\'' +
                        ", placement=" + placement +
                        '}';
            }
        }

        private Map<String, String> serverParameters = new HashMap<>();
        private List<Instance> instanceList = new ArrayList<>();
        /**
         * Defaults to 10000; getNetworkTimeout returns it unchanged, with no unit conversion in
         * this class.
         */
        private int networkTimeout = 10000;

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        public List<Instance> getInstanceList() {
            return instanceList;
        }

        public int getNetworkTimeout() {
            return networkTimeout;
        }

        @Override
        public String toString() {
            return "NetworkMeta{" +
                    "instanceList='" + instanceList.toString() + '\'' +
                    ", serverParameters=" + serverParameters +
                    '}';
        }
    }

    private boolean live;
    private boolean initialize;
    private int rvLoadTimeoutSecond;
    /**
     * Three levels: an outer key, then a network name, then that network's string settings;
     * removeInvalidNetwork and getValidNetworkMetas both treat the second-level keys as network
     * names.
     */
    private Map<String, Map<String, Map<String, String>>> unitInfo = new HashMap<>();
    private Map<String, NetworkMeta> networks = new HashMap<>();

    public boolean isLive() {
        return live;
    }

    public int getRvLoadTimeoutSecond() {
        return rvLoadTimeoutSecond;
    }

    public Map<String, Map<String, Map<String, String>>> getUnitInfo() {
        return unitInfo;
    }

    public Map<String, NetworkMeta> getNetworks() {
        return networks;
    }

    public boolean isInitialize() {
        return initialize;
    }

    public void setInitialize(boolean initialize) {
        this.initialize = initialize;
    }

    /**
     * Drops adNetworkName from networks and from every second-level map of unitInfo; a null or
     * empty name returns at once, null second-level maps are skipped, and a name found nowhere
     * leaves everything unchanged.
     */
    public void removeInvalidNetwork(String adNetworkName) {
        if (TextUtils.isEmpty(adNetworkName)) {
            return;
        }

        if (networks != null && networks.size() > 0) {
            networks.remove(adNetworkName);
        }

        if (unitInfo != null) {
            for (Map.Entry<String, Map<String, Map<String, String>>> entry : unitInfo.entrySet()) {
                Map<String, Map<String, String>> value = entry.getValue();

                if (value != null) {
                    value.remove(adNetworkName);
                }
            }
        }
    }

    /**
     * Gathers every network name used under any unitInfo entry, then keeps the networks entries
     * whose key is in that set. Example: unitInfo {u1: {A, B}} with networks {A, C} gives {A}. The
     * result is a new map holding the same NetworkMeta objects, and unlike removeInvalidNetwork, a
     * null second-level map in unitInfo throws NullPointerException here.
     */
    public Map<String, MediaInfo.NetworkMeta> getValidNetworkMetas(){
        Set<String> networkNameSet = new HashSet<>();

        for (Map.Entry<String, Map<String, Map<String, String>>> entry : unitInfo.entrySet()) {
            networkNameSet.addAll(entry.getValue().keySet());
        }

        Map<String, MediaInfo.NetworkMeta> validNetworkMetaMap = new HashMap<>();

        for(String name : networks.keySet()){
            if(networkNameSet.contains(name)){
                validNetworkMetaMap.put(name, networks.get(name));
            }
        }

        return validNetworkMetaMap;
    }
}
