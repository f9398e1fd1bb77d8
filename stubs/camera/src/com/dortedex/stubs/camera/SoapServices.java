// Stand-in for a device's SOAP web services at /vapix/services: the action service (templates, configurations, rules) and the event service (event instances).
package com.dortedex.stubs.camera;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Requests are parsed with the JDK's DOM; child elements are matched by local name. Faults are
 * SOAP 1.2 Sender faults whose Detail holds the service's typed fault element. They are sent with
 * HTTP 200, because the app's client decodes a fault envelope only from a 2xx reply.
 */
final class SoapServices {
    static final String ACTION_NS = "http://www.dortedex.com/vapix/ws/action1";
    static final String EVENT_NS = "http://www.dortedex.com/vapix/ws/event1";
    private static final String SOAP_NS = "http://www.w3.org/2003/05/soap-envelope";
    private static final String WSNT_NS = "http://docs.oasis-open.org/wsn/b-2";
    private static final String ONVIF_TOPICS = "http://www.onvif.org/ver10/topics";
    private static final String AXIS_TOPICS = "http://www.dortedex.com/2009/event/topics";
    private static final String[] RECORDING_TEMPLATES = {
            "com.dortedex.action.fixed.recording.storage", "com.dortedex.action.unlimited.recording.storage"};
    private static final String[] RECORDING_PARAMETERS = {"stream_options", "pre_duration", "post_duration", "storage_id"};

    /** A stored filter part (TopicExpression or MessageContent), written back as it came. */
    private static final class FilterPart {
        final String namespace;
        final String localName;
        final Map<String, String> attributes = new LinkedHashMap<>();
        final String text;

        FilterPart(Element element) {
            namespace = element.getNamespaceURI() == null ? WSNT_NS : element.getNamespaceURI();
            localName = element.getLocalName();
            NamedNodeMap attrs = element.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                String name = attr.getNodeName();
                if (!name.startsWith("xmlns") && !"http://www.w3.org/2001/XMLSchema-instance".equals(attr.getNamespaceURI())) {
                    attributes.put(attr.getLocalName() == null ? name : attr.getLocalName(), attr.getNodeValue());
                }
            }
            text = element.getTextContent().trim();
        }

        String toXml() {
            StringBuilder xml = new StringBuilder("<wsnt:").append(localName).append(" xmlns:wsnt=\"").append(namespace)
                    .append("\" xmlns:tns1=\"").append(ONVIF_TOPICS).append("\" xmlns:tnsaxis=\"").append(AXIS_TOPICS).append('"');
            for (Map.Entry<String, String> attr : attributes.entrySet()) {
                xml.append(' ').append(attr.getKey()).append("=\"").append(StandInCamera.escapeXml(attr.getValue())).append('"');
            }
            return xml.append('>').append(StandInCamera.escapeXml(text)).append("</wsnt:").append(localName).append('>').toString();
        }
    }

    private static final class Configuration {
        int id;
        String name;
        String templateToken;
        final Map<String, String> parameters = new LinkedHashMap<>();
    }

    private static final class Rule {
        int id;
        String name;
        boolean enabled;
        List<FilterPart> startEvent;
        final List<List<FilterPart>> conditions = new ArrayList<>();
        String activationTimeout;
        int primaryAction;
        Integer failoverAction;
    }

    /** Thrown by an operation to answer with a fault. */
    private static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;
        final String element;
        final String namespace;

        Fault(String namespace, String element, String reason) {
            super(reason);
            this.namespace = namespace;
            this.element = element;
        }
    }

    private final StandInCamera camera;
    private final Map<Integer, Configuration> configurations = new LinkedHashMap<>();
    private final Map<Integer, Rule> rules = new LinkedHashMap<>();
    private int nextConfigurationId = 1;
    private int nextRuleId = 1;

    SoapServices(StandInCamera camera) {
        this.camera = camera;
    }

    StandInCamera.Response handle(StandInCamera.Request request) {
        Element operation;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.body));
            Element body = child(document.getDocumentElement(), "Body");
            operation = body == null ? null : firstChild(body);
        } catch (Exception e) {
            return envelope(fault(new Fault(null, null, "Malformed SOAP request: " + e.getMessage())), 400);
        }
        if (operation == null) {
            return envelope(fault(new Fault(null, null, "No operation in SOAP body")), 400);
        }
        String name = operation.getLocalName();
        String namespace = operation.getNamespaceURI();
        try {
            synchronized (camera.lock) {
                if (ACTION_NS.equals(namespace)) {
                    return envelope("<aa:" + name + "Response xmlns:aa=\"" + ACTION_NS + "\">" + action(name, operation)
                            + "</aa:" + name + "Response>", 200);
                }
                if (EVENT_NS.equals(namespace) && "GetEventInstances".equals(name)) {
                    return envelope("<aev:GetEventInstancesResponse xmlns:aev=\"" + EVENT_NS + "\">" + eventInstances()
                            + "</aev:GetEventInstancesResponse>", 200);
                }
            }
            throw new Fault(null, null, "Operation not supported: " + name);
        } catch (Fault f) {
            // SOAP 1.2's HTTP binding answers a Sender fault with 400 Bad Request, but this stub
            // answers 200 for every fault an operation throws, including an unsupported operation.
            // It keeps 400 only for a body that does not parse or has no operation element.
            return envelope(fault(f), 200);
        }
    }

    private String action(String operation, Element request) throws Fault {
        switch (operation) {
            case "GetActionTemplates": {
                StringBuilder xml = new StringBuilder("<aa:ActionTemplates>");
                for (String token : RECORDING_TEMPLATES) {
                    xml.append("<aa:ActionTemplate><aa:TemplateToken>").append(token).append("</aa:TemplateToken><aa:Parameters>");
                    for (String parameter : RECORDING_PARAMETERS) {
                        xml.append("<aa:Parameter Name=\"").append(parameter).append("\" Type=\"")
                                .append(parameter.endsWith("duration") ? "int" : "string").append("\"/>");
                    }
                    xml.append("</aa:Parameters></aa:ActionTemplate>");
                }
                return xml.append("</aa:ActionTemplates>").toString();
            }
            case "GetActionConfigurations": {
                StringBuilder xml = new StringBuilder("<aa:ActionConfigurations>");
                for (Configuration c : configurations.values()) {
                    xml.append("<aa:ActionConfiguration><aa:ConfigurationID>").append(c.id).append("</aa:ConfigurationID><aa:Name>")
                            .append(StandInCamera.escapeXml(c.name)).append("</aa:Name><aa:TemplateToken>").append(c.templateToken)
                            .append("</aa:TemplateToken><aa:Parameters>");
                    for (Map.Entry<String, String> p : c.parameters.entrySet()) {
                        xml.append("<aa:Parameter Name=\"").append(p.getKey()).append("\" Value=\"")
                                .append(StandInCamera.escapeXml(p.getValue())).append("\"/>");
                    }
                    xml.append("</aa:Parameters></aa:ActionConfiguration>");
                }
                return xml.append("</aa:ActionConfigurations>").toString();
            }
            case "AddActionConfiguration":
                return "<aa:ConfigurationID>" + addConfiguration(child(request, "NewActionConfiguration")) + "</aa:ConfigurationID>";
            case "RemoveActionConfiguration": {
                int id = intValue(child(request, "ConfigurationID"));
                if (!configurations.containsKey(id)) {
                    throw new Fault(ACTION_NS, "ActionConfigurationNotFoundFault", "No action configuration " + id);
                }
                for (Rule rule : rules.values()) {
                    if (rule.primaryAction == id || Integer.valueOf(id).equals(rule.failoverAction)) {
                        throw new Fault(ACTION_NS, "ActionConfigurationIsInUseFault", "Action configuration " + id + " is in use");
                    }
                }
                configurations.remove(id);
                return "";
            }
            case "AddActionRule":
                return "<aa:RuleID>" + addRule(child(request, "NewActionRule")) + "</aa:RuleID>";
            case "GetActionRules": {
                StringBuilder xml = new StringBuilder("<aa:ActionRules>");
                for (Rule rule : rules.values()) {
                    xml.append("<aa:ActionRule><aa:RuleID>").append(rule.id).append("</aa:RuleID><aa:Name>")
                            .append(StandInCamera.escapeXml(rule.name)).append("</aa:Name><aa:Enabled>").append(rule.enabled)
                            .append("</aa:Enabled>");
                    if (rule.startEvent != null) {
                        xml.append("<aa:StartEvent>").append(filterXml(rule.startEvent)).append("</aa:StartEvent>");
                    }
                    xml.append("<aa:Conditions>");
                    for (List<FilterPart> condition : rule.conditions) {
                        xml.append("<aa:Condition>").append(filterXml(condition)).append("</aa:Condition>");
                    }
                    xml.append("</aa:Conditions>");
                    if (rule.activationTimeout != null) {
                        xml.append("<aa:ActivationTimeout>").append(rule.activationTimeout).append("</aa:ActivationTimeout>");
                    }
                    xml.append("<aa:PrimaryAction>").append(rule.primaryAction).append("</aa:PrimaryAction>");
                    if (rule.failoverAction != null) {
                        xml.append("<aa:FailoverAction>").append(rule.failoverAction).append("</aa:FailoverAction>");
                    }
                    xml.append("</aa:ActionRule>");
                }
                return xml.append("</aa:ActionRules>").toString();
            }
            case "RemoveActionRule": {
                int id = intValue(child(request, "RuleID"));
                if (rules.remove(id) == null) {
                    throw new Fault(ACTION_NS, "ActionRuleNotFoundFault", "No action rule " + id);
                }
                return "";
            }
            case "GetRecipientTemplates":
                return "<aa:RecipientTemplates/>";
            case "GetRecipientConfigurations":
                return "<aa:RecipientConfigurations/>";
            default:
                throw new Fault(null, null, "Operation not supported: " + operation);
        }
    }

    private int addConfiguration(Element element) throws Fault {
        if (element == null) {
            throw new Fault(ACTION_NS, "InvalidActionConfigurationFault", "NewActionConfiguration missing");
        }
        Configuration configuration = new Configuration();
        configuration.name = text(child(element, "Name"));
        configuration.templateToken = text(child(element, "TemplateToken"));
        if (!java.util.Arrays.asList(RECORDING_TEMPLATES).contains(configuration.templateToken)) {
            throw new Fault(ACTION_NS, "ActionTemplateNotFoundFault", "No action template " + configuration.templateToken);
        }
        Element parameters = child(element, "Parameters");
        for (Element parameter : children(parameters)) {
            String name = valueOf(parameter, "Name");
            if (!java.util.Arrays.asList(RECORDING_PARAMETERS).contains(name)) {
                throw new Fault(ACTION_NS, "ParametersMissmatchFault", "Unknown parameter " + name);
            }
            configuration.parameters.put(name, valueOf(parameter, "Value"));
        }
        configuration.id = nextConfigurationId++;
        configurations.put(configuration.id, configuration);
        return configuration.id;
    }

    private int addRule(Element element) throws Fault {
        if (element == null) {
            throw new Fault(ACTION_NS, "InsufficientActivationRuleFault", "NewActionRule missing");
        }
        Rule rule = new Rule();
        rule.name = text(child(element, "Name"));
        rule.enabled = "true".equalsIgnoreCase(text(child(element, "Enabled")));
        Element startEvent = child(element, "StartEvent");
        rule.startEvent = startEvent == null || children(startEvent).isEmpty() ? null : filterParts(startEvent);
        for (Element condition : children(child(element, "Conditions"))) {
            rule.conditions.add(filterParts(condition));
        }
        Element timeout = child(element, "ActivationTimeout");
        rule.activationTimeout = timeout == null ? null : text(timeout);
        rule.primaryAction = intValue(child(element, "PrimaryAction"));
        Element failover = child(element, "FailoverAction");
        rule.failoverAction = failover == null || text(failover).isEmpty() ? null : intValue(failover);
        if (!configurations.containsKey(rule.primaryAction)
                || (rule.failoverAction != null && !configurations.containsKey(rule.failoverAction))) {
            throw new Fault(ACTION_NS, "ActionConfigurationNotFoundFault", "No action configuration " + rule.primaryAction);
        }
        if (rule.startEvent == null && rule.conditions.isEmpty()) {
            throw new Fault(ACTION_NS, "InsufficientActivationRuleFault", "A rule needs a start event or a condition");
        }
        rule.id = nextRuleId++;
        rules.put(rule.id, rule);
        return rule.id;
    }

    private static List<FilterPart> filterParts(Element filter) {
        List<FilterPart> parts = new ArrayList<>();
        for (Element part : children(filter)) {
            parts.add(new FilterPart(part));
        }
        return parts;
    }

    private static String filterXml(List<FilterPart> parts) {
        StringBuilder xml = new StringBuilder();
        for (FilterPart part : parts) {
            xml.append(part.toXml());
        }
        return xml.toString();
    }

    // ---------------------------------------------------------------- event service

    private static String simpleItem(String name, String type, boolean state, String... values) {
        StringBuilder xml = new StringBuilder("<SimpleItemInstance Type=\"").append(type).append("\" Name=\"").append(name).append('"')
                .append(state ? " isPropertyState=\"true\">" : ">");
        for (String value : values) {
            xml.append("<Value>").append(value).append("</Value>");
        }
        return xml.append("</SimpleItemInstance>").toString();
    }

    private static String topic(String name, String niceName, String source, String data) {
        return "<" + name + " topic=\"true\" NiceName=\"" + niceName + "\"><MessageInstance isProperty=\"true\">"
                + "<SourceInstance>" + source + "</SourceInstance><DataInstance>" + data + "</DataInstance>"
                + "</MessageInstance></" + name + ">";
    }

    /** Storage topics for the device's disks and one motion detection (VMD3) topic per video source. */
    private String eventInstances() {
        String disk = simpleItem("disk_id", "xsd:string", false, "SD_DISK", "NetworkShare");
        StringBuilder xml = new StringBuilder("<wstop:TopicSet xmlns:wstop=\"http://docs.oasis-open.org/wsn/t-1\" xmlns:tns1=\"")
                .append(ONVIF_TOPICS).append("\" xmlns:tnsaxis=\"").append(AXIS_TOPICS).append("\">")
                .append("<tns1:Storage NiceName=\"Storage\"><tnsaxis:Status NiceName=\"Storage status\">");
        for (String state : new String[] {"Available", "Full", "Locked"}) {
            xml.append(topic(state, state, disk, simpleItem(state.toLowerCase(java.util.Locale.ROOT), "xsd:boolean", true, "0", "1")));
        }
        xml.append("</tnsaxis:Status></tns1:Storage>")
                .append("<tnsaxis:Storage NiceName=\"Storage\">")
                .append(topic("Disruption", "Storage disruption", disk, simpleItem("disruption", "xsd:boolean", true, "0", "1")))
                .append("</tnsaxis:Storage>");
        if (camera.type != StandInCamera.ProductType.NVR) {
            xml.append("<tns1:RuleEngine NiceName=\"Rule engine\"><tnsaxis:VMD3 NiceName=\"Motion detection\">");
            for (int i = 1; i <= camera.videoSources; i++) {
                xml.append(topic("vmd3_video_" + i, "Motion detection " + i, "<SimpleItemInstance Type=\"xsd:int\" Name=\"areaid\"><Value>0</Value></SimpleItemInstance>",
                        simpleItem("active", "xsd:boolean", true, "0", "1")));
            }
            xml.append("</tnsaxis:VMD3></tns1:RuleEngine>");
        }
        return xml.append("</wstop:TopicSet>").toString();
    }

    // ---------------------------------------------------------------- envelopes and DOM helpers

    private static StandInCamera.Response envelope(String body, int status) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_NS + "\">"
                + "<SOAP-ENV:Header/><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
        return new StandInCamera.Response(status, "application/soap+xml; charset=utf-8",
                xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String fault(Fault f) {
        return "<SOAP-ENV:Fault><SOAP-ENV:Code><SOAP-ENV:Value>SOAP-ENV:Sender</SOAP-ENV:Value></SOAP-ENV:Code>"
                + "<SOAP-ENV:Reason><SOAP-ENV:Text xml:lang=\"en\">" + StandInCamera.escapeXml(f.getMessage())
                + "</SOAP-ENV:Text></SOAP-ENV:Reason>"
                + (f.element == null ? "" : "<SOAP-ENV:Detail><ns:" + f.element + " xmlns:ns=\"" + f.namespace + "\">"
                        + "<ns:Description>" + StandInCamera.escapeXml(f.getMessage()) + "</ns:Description></ns:" + f.element
                        + "></SOAP-ENV:Detail>")
                + "</SOAP-ENV:Fault>";
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    result.add((Element) node);
                }
            }
        }
        return result;
    }

    private static Element firstChild(Element parent) {
        List<Element> all = children(parent);
        return all.isEmpty() ? null : all.get(0);
    }

    private static Element child(Element parent, String localName) {
        for (Element element : children(parent)) {
            if (localName.equals(element.getLocalName())) {
                return element;
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? "" : element.getTextContent().trim();
    }

    /** A value given as an attribute or as a child element. */
    private static String valueOf(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : text(child(element, name));
    }

    private static int intValue(Element element) throws Fault {
        try {
            return Integer.parseInt(text(element));
        } catch (NumberFormatException e) {
            throw new Fault(null, null, "Invalid integer");
        }
    }
}
