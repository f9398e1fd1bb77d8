/*
 * Turns the topic set returned by the event service into a tree of VapixTopic objects. parseTopics
 * walks each top-level element, and parseTopic recurses through the child elements, treating every
 * child other than MessageInstance as a subtopic; parseMessage splits a MessageInstance into
 * source, key and data lists of simple items with their legal values. Each element's namespace is
 * read from the element and, when it is not one of the two known names, inherited from the parent.
 * Top-level elements have no parent to inherit from, so an unknown namespace there fails the whole
 * parse.
 */
package com.dortedex.lib.vapix3.event;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

class ResponseParser {

    private ResponseParser() {
    }

    static List<VapixTopic> parseTopics(List<PropertyInfo> topicPropertyInfos) throws InvalidServerResponseVapixException {
        // A missing or empty topic set yields an empty list rather than an error.
        if (topicPropertyInfos == null || topicPropertyInfos.isEmpty()) {
            return Collections.emptyList();
        }
        List<VapixTopic> topics = new ArrayList<>();
        for (PropertyInfo info : topicPropertyInfos) {
            // Passing UNKNOWN as the parent means a top-level element must carry a recognised
            // namespace, or decideNamespace throws.
            VapixTopic topic = parseTopic(info, Namespace.UNKNOWN);
            // Topics rejected by parseTopic come back as null and are left out.
            if (topic != null) {
                topics.add(topic);
            }
        }
        return topics;
    }

    /**
     * Parse a Topic by:
     * 1. Add all no-Message topics to List subTopics
     * 2. For all topics that are marked as real topics, parse the underlying message and add it to the topic as message
     * 3. Do not allow a real topic without a message, null the topic and skip it
     * 4. Otherwise return a VapixTopic either with a VapixMessage or not depending on the real Topic or not
     */
    private static VapixTopic parseTopic(PropertyInfo topicPropertyInfo, Namespace parentNamespace) throws InvalidServerResponseVapixException {
        // Assumes every topic element has child content; a value that is not a SoapObject raises
        // ClassCastException, which nothing here catches.
        SoapObject soapTopic = (SoapObject) topicPropertyInfo.getValue();
        String name = topicPropertyInfo.getName();
        String niceName = (String) soapTopic.getAttributeSafely("NiceName");
        if (niceName == null) {
            niceName = name;
        }
        // Only the literal attribute value "true" marks a real topic; a missing or different
        // value, such as "1", makes this a grouping node.
        boolean isTopic = "true".equals(soapTopic.getAttributeSafely("topic"));
        // Resolved before the children are parsed so that each subtopic inherits this node's
        // namespace when its own is not recognised.
        Namespace namespace = decideNamespace(topicPropertyInfo.getNamespace(), parentNamespace);
        List<VapixTopic> subTopics = new ArrayList<>();
        VapixMessage message = null;

        for (int i = 0; i < soapTopic.getPropertyCount(); i++) {
            PropertyInfo propertyInfo = soapTopic.getPropertyInfo(i);
            if (isPropertyInfoTopic(propertyInfo)) {
                VapixTopic topic = parseTopic(propertyInfo, namespace);
                if (topic != null) {
                    subTopics.add(topic);
                }
            } else {
                // If there are several MessageInstance children, only the last one is kept.
                message = parseMessage(propertyInfo);
            }
        }

        // Returning null drops the node together with its parsed subtopics. A grouping node
        // without topic="true" may still have a message, and it is kept. Example: VideoSource with
        // no topic flag, holding Motion with topic="true" and a MessageInstance, gives VideoSource
        // with a null message and one subtopic, Motion; if Motion lacked its MessageInstance,
        // VideoSource would have no subtopics.
        if (isTopic && message == null) {
            AxisLog.w("The alleged topic doesn't contain a message, which it should. You will get a nice null topic.");
            return null;
        }

        return new VapixTopic(namespace, name, niceName, message, isTopic, subTopics);
    }

    private static Namespace decideNamespace(String namespaceString, Namespace parentNamespace) throws InvalidServerResponseVapixException {
        // Only these two exact namespace strings are recognised; they are the same names that
        // TopicFilter maps to its prefixes.
        if ("http://www.onvif.org/ver10/topics".equals(namespaceString)) {
            return Namespace.ONVIF;
        }
        if ("http://www.dortedex.com/2009/event/topics".equals(namespaceString)) {
            return Namespace.AXIS;
        }
        // An unrecognised namespace is accepted only below a node whose namespace is known, and
        // that node's namespace is used instead.
        if (parentNamespace == Namespace.UNKNOWN) {
            throw new InvalidServerResponseVapixException("Failed to parse event namespace");
        }
        return parentNamespace;
    }

    private static boolean isPropertyInfoTopic(final PropertyInfo propertyInfo) {
        // Any element not named MessageInstance is treated as a subtopic, so unexpected children
        // are also parsed recursively as topics.
        return !"MessageInstance".equals(propertyInfo.getName());
    }

    /**
     * Parse a Message by:
     * 1. Only parse the first-level. Unknown elements are just logged
     * 2. If detecting the element SourceInstance, KeyInstance or DataInstance parse it into a list of simple items, otherwise log it
     * 3. Detect isProperty flag
     */
    private static VapixMessage parseMessage(PropertyInfo messagePropertyInfo) {
        List<VapixSimpleItem> source = new ArrayList<>();
        List<VapixSimpleItem> key = new ArrayList<>();
        List<VapixSimpleItem> data = new ArrayList<>();
        SoapObject soapMessage = (SoapObject) messagePropertyInfo.getValue();

        for (int i = 0; i < soapMessage.getPropertyCount(); i++) {
            PropertyInfo simpleItemPropertyInfo = soapMessage.getPropertyInfo(i);
            // A repeated SourceInstance, KeyInstance or DataInstance replaces the earlier list;
            // any that are absent stay as empty lists, never null.
            switch (simpleItemPropertyInfo.getName()) {
                case "SourceInstance":
                    source = parseSimpleItems(simpleItemPropertyInfo);
                    break;
                case "KeyInstance":
                    key = parseSimpleItems(simpleItemPropertyInfo);
                    break;
                case "DataInstance":
                    data = parseSimpleItems(simpleItemPropertyInfo);
                    break;
                default:
                    AxisLog.w("Detected unknown SOAP element in the message SOAP element:" + simpleItemPropertyInfo.getName());
            }
        }

        // isProperty is read from the MessageInstance element itself, not from its children.
        return new VapixMessage(isProperty(messagePropertyInfo), source, key, data);
    }

    private static boolean isProperty(PropertyInfo messagePropertyInfo) {
        return "true".equals(((SoapObject) messagePropertyInfo.getValue()).getAttributeSafely("isProperty"));
    }

    /**
     * Parse the SimpleItems in the <SourceInstance>, <DataInstance> or <KeyInstance> tags
     */
    private static List<VapixSimpleItem> parseSimpleItems(PropertyInfo simpleItemsPropertyInfo) {
        List<VapixSimpleItem> simpleItems = new ArrayList<>();
        SoapObject soapSimpleItems = (SoapObject) simpleItemsPropertyInfo.getValue();

        for (int i = 0; i < soapSimpleItems.getPropertyCount(); i++) {
            PropertyInfo simpleItemPropertyInfo = soapSimpleItems.getPropertyInfo(i);
            // Other elements are only logged at verbose level and then skipped.
            if (!"SimpleItemInstance".equals(simpleItemPropertyInfo.getName())) {
                AxisLog.v("Unexpected simple item name: " + simpleItemPropertyInfo.getName());
                continue;
            }
            SoapObject soapSimpleItem = (SoapObject) simpleItemPropertyInfo.getValue();
            String typeString = (String) soapSimpleItem.getAttributeSafely("Type");
            String name = (String) soapSimpleItem.getAttributeSafely("Name");
            // Type and Name are both required; an item missing either is logged and left out
            // instead of failing the message.
            if (typeString == null || name == null) {
                AxisLog.w("SimpleItem " + simpleItemPropertyInfo + " did not contain name or type and is ignored.");
                continue;
            }
            String niceName = (String) soapSimpleItem.getAttributeSafely("NiceName");
            if (niceName == null) {
                niceName = name;
            }
            boolean isPropertyState = "true".equals(soapSimpleItem.getAttributeSafely("isPropertyState"));

            // typeString is known to be non-null here, which the string switch in toSimpleItemType
            // needs.
            SimpleItemType type = toSimpleItemType(typeString);
            // The legal values are the Value children of this same SimpleItemInstance element.
            List<VapixLegalValue> legalValues = parseLegalValues(simpleItemPropertyInfo);

            VapixSimpleItem item;
            item = new VapixSimpleItem(type, name, niceName, isPropertyState, legalValues);
            simpleItems.add(item);
        }

        return simpleItems;
    }

    private static List<VapixLegalValue> parseLegalValues(PropertyInfo propertyInfo) {
        List<VapixLegalValue> legalValues = new ArrayList<>();
        SoapObject soapSimpleItem = (SoapObject) propertyInfo.getValue();
        for (int i = 0; i < soapSimpleItem.getPropertyCount(); i++) {
            PropertyInfo legalValuePropertyInfo = soapSimpleItem.getPropertyInfo(i);
            if (!"Value".equals(legalValuePropertyInfo.getName())) {
                AxisLog.w("Expected \"Value\" for the legal value property info name in the simple item soap element: " +
                        soapSimpleItem.getName() + " but got " + legalValuePropertyInfo.getName() + " instead. Skip this element.");
            } else {
                // Each Value element is expected to be a primitive that carries both its text and
                // its attributes.
                SoapPrimitive soapLegalValue = (SoapPrimitive) legalValuePropertyInfo.getValue();
                String userString = (String) soapLegalValue.getAttributeSafely("UserString");
                String niceName = (String) soapLegalValue.getAttributeSafely("NiceName");
                String value = (String) soapLegalValue.getValue();
                // The label prefers UserString, then NiceName, then the raw value: <Value
                // NiceName="On">1</Value> gives label "On" and value "1", while <Value>1</Value>
                // gives "1" for both.
                if (userString != null) {
                    legalValues.add(new VapixLegalValue(userString, value));
                } else if (niceName != null) {
                    legalValues.add(new VapixLegalValue(niceName, value));
                } else {
                    legalValues.add(new VapixLegalValue(value, value));
                }
            }
        }
        return legalValues;
    }

    private static SimpleItemType toSimpleItemType(String typeString) {
        switch (typeString) {
            case "xsd:int":
                return SimpleItemType.INTEGER;

            case "xsd:boolean":
                return SimpleItemType.BOOLEAN;

            // Any type other than xsd:int or xsd:boolean, for example xsd:double, is reported as
            // STRING.
            case "xsd:string":
            default:
                return SimpleItemType.STRING;
        }
    }
}
