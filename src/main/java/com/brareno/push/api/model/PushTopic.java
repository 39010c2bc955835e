package com.brareno.push.api.model;

/**
 * A push topic the member is subscribed to, as returned by the server.
 */
public class PushTopic {
    /**
     * Filled by Gson from the server response; there are no setters.
     */
    private String topic;
    private String name;

    public String getTopic() {
        return topic;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "PushTopic{" +
                "topic='" + topic + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
