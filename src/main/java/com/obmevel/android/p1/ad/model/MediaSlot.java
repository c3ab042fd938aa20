/*
 * Gson target for one slot configuration. Gson maps JSON keys to these field names, so renaming a
 * field changes the JSON that is expected.
 */
package com.obmevel.android.p1.ad.model;

import java.util.List;

/**
 * Slot configuration of one media key and channel (read from JSON): the ad networks with their
 * app ids, and per slot id the network positions to try, in order.
 */
public class MediaSlot {

    public String mediaKey;
    public String channel;
    public List<Source> sources;
    public List<Slot> slots;

    public static class Source {
        public String source;
        public String appid;
    }

    public static class Slot {
        public String slotId;
        public List<SourceSlot> sourceSlots;
    }

    public static class SourceSlot {
        /**
         * BasicAdStub matches this against the SourceEnum codes; entries that match neither code
         * are skipped when loading.
         */
        public String source;
        public String posid;

        @Override
        public String toString() {
            return "SourceSlot{source=" + source + ", posid=" + posid + "}";
        }
    }
}
