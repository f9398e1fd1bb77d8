/*
 * Builds message-content filter expressions as strings: create tests one named simple item value,
 * e.g. create("port", "1") gives boolean(//tt:SimpleItem[@Name="port" and @Value="1"]), and
 * combine joins two expressions with a lowercase operator, so combine(a, AND, b) gives "a and b".
 */
package com.dortedex.lib.vapix3.event;

import java.util.Locale;

public class MessageContent {

    private static final String COMBINE_FORMAT = "boolean(//tt:SimpleItem[@Name=\"%s\" and @Value=\"%s\"])";

    private MessageContent() {
    }

    public static String combine(String messageContent1, MessageContentOperator messageContentOperator, String messageContent2) {
        return messageContent1 + " " + messageContentOperator + " " + messageContent2;
    }

    public static String create(String name, String value) {
        return String.format(Locale.US, COMBINE_FORMAT, name, value);
    }

    public static enum MessageContentOperator {
        AND, OR, NOT;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

}
