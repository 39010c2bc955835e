/*
 * Public fields named in snake_case and public no-argument constructors at every level let a
 * reflective JSON reader fill the bids, each bid's price and its rendering payload by field name.
 */
package com.fendabex.adiscope.core.model;

import java.util.List;

/**
 * Answer of the bidding server; the first bid is the best one.
 */
public class BidInfo {
    /**
     * Null until set; callers taking the first bid must handle a null or empty list.
     */
    public List<Bid> bids;

    public static class Bid {
        public float price;
        public SdkRenderingData sdk_rendering_data;

        public Bid() {
        }

        @Override
        public String toString() {
            return "Bid{" +
                    "price=" + price +
                    ", sdk_rendering_data=" + sdk_rendering_data +
                    '}';
        }
    }

    public static class SdkRenderingData {
        public String bid_payload;

        public SdkRenderingData() {
        }

        @Override
        public String toString() {
            return "SdkRenderingData{" +
                    "bid_payload='" + bid_payload + '\'' +
                    '}';
        }
    }

    public BidInfo() {
    }

    @Override
    public String toString() {
        return "BidInfo{" +
                "bids=" + bids +
                '}';
    }
}
