/*
 * Pairs a required topic filter with an optional message-content expression, rejecting a null or
 * empty filter at construction; the one-argument constructor leaves the message content null.
 */
package com.dortedex.lib.vapix3.event;

import android.text.TextUtils;

public class VapixEventDescription {

    private final String messageContent;
    private final String topicFilter;

    public VapixEventDescription(String topicFilter) {
        this(topicFilter, null);
    }

    public VapixEventDescription(String topicFilter, String messageContent) {
        // The check runs before any field is assigned, so no instance can exist with an empty
        // filter.
        if (TextUtils.isEmpty(topicFilter)) {
            throw new IllegalArgumentException("TopicFilter must not be empty or null");
        }
        this.messageContent = messageContent;
        this.topicFilter = topicFilter;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getTopicFilter() {
        return topicFilter;
    }

}
