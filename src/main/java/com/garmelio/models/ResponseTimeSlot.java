package com.garmelio.models;

import java.util.List;

/**
 * A group of delivery time slots (for example the standard or the express slots) with its title.
 * Only enabled groups are made, so the flag is not kept.
 */
public class ResponseTimeSlot {
    private String delivery_timings_title;
    private List<DeliveryTimingsNew> deliveryTimingsNewList;

    public ResponseTimeSlot(boolean delivery_timings_enable, String delivery_timings_title, List<DeliveryTimingsNew> deliveryTimingsNewList) {
        this.delivery_timings_title = delivery_timings_title;
        this.deliveryTimingsNewList = deliveryTimingsNewList;
    }

    public String getDelivery_timings_title() {
        return delivery_timings_title;
    }

    public List<DeliveryTimingsNew> getDeliveryTimingsNewList() {
        return deliveryTimingsNewList;
    }

    /**
     * A slot, read by Gson from the server's deliverytimings_newN arrays: {"id", "name", "value"}.
     * id and value are stored with the order, name is shown.
     */
    public static class DeliveryTimingsNew {
        private String id;
        private String name;
        private String value;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
