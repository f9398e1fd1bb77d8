// Stand-in for the cloud's SOAP site service (SOAP 1.1, namespace http://www.dortedex.com/web/ws/InternetAccess/Sites): AddSite, RemoveSite and ReplaceSite on the signed-in account's sites in AccountStandIn, refusals as GeneralError faults.
package com.dortedex.stubs.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A request is one operation element in the body, named by the SOAPAction "{operation}Request":
 * AddSite(siteName, cameras) → AddSiteResult{Id, Version}, RemoveSite(siteId, version) → empty,
 * ReplaceSite(site{Cameras, Id, Name, Version}) → ReplaceSiteResult (the new version). A camera
 * is Camera{ManualAddress, ManualPort, Name, SerialNumber, VideoSource}. A site that is gone or
 * whose version is not the one given is refused with a fault whose detail is a GeneralError.
 */
final class SoapSiteService {

    static final String NAMESPACE = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
    private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final AccountStandIn store;

    SoapSiteService(AccountStandIn store) {
        this.store = store;
    }

    void handle(HttpExchange exchange) throws IOException {
        String account = store.getOAuth().authenticate(exchange);
        if (account == null) {
            OAuthStandIn.send(exchange, 401, "text/plain", "");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            OAuthStandIn.send(exchange, 405, "text/plain", "");
            return;
        }
        Element operation;
        try {
            operation = operation(OAuthStandIn.readBody(exchange));
        } catch (ParserConfigurationException | SAXException e) {
            fault(exchange, "Not a SOAP 1.1 request: " + e.getMessage(), false);
            return;
        }
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        action = action == null ? "" : action.replace("\"", "");
        if (operation == null || !NAMESPACE.equals(operation.getNamespaceURI())
                || !action.equals(operation.getLocalName() + "Request")) {
            fault(exchange, "No operation for SOAPAction " + action, false);
            return;
        }
        try {
            switch (operation.getLocalName()) {
                case "AddSite":
                    String name = required(operation, "siteName");
                    long id = store.addSite(account, name, cameras(child(operation, "cameras")));
                    respond(exchange, "<AddSiteResponse xmlns=\"" + NAMESPACE + "\"><AddSiteResult><Id>" + id
                            + "</Id><Version>1</Version></AddSiteResult></AddSiteResponse>");
                    return;
                case "RemoveSite":
                    store.removeSite(account, siteId(required(operation, "siteId")), number(operation, "version"));
                    respond(exchange, "<RemoveSiteResponse xmlns=\"" + NAMESPACE + "\"/>");
                    return;
                case "ReplaceSite":
                    Element site = child(operation, "site");
                    if (site == null) {
                        throw new AccountStandIn.GeneralError("site is required");
                    }
                    int version = store.replaceSite(account, siteId(required(site, "Id")), number(site, "Version"),
                            required(site, "Name"), cameras(child(site, "Cameras")));
                    respond(exchange, "<ReplaceSiteResponse xmlns=\"" + NAMESPACE + "\"><ReplaceSiteResult>" + version
                            + "</ReplaceSiteResult></ReplaceSiteResponse>");
                    return;
                default:
                    fault(exchange, "No operation " + operation.getLocalName(), false);
            }
        } catch (AccountStandIn.GeneralError e) {
            fault(exchange, e.getMessage(), true);
        }
    }

    /** The first element in the Body of a SOAP 1.1 envelope, or null. */
    private static Element operation(byte[] request) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
        // A root element in any namespace other than the SOAP 1.1 envelope becomes a Client fault
        // through the SAXException below. SOAP 1.1 instead has the receiver answer with a
        // VersionMismatch fault.
        if (!ENVELOPE.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
            throw new SAXException("no SOAP 1.1 Envelope");
        }
        // Only the Body is read, so Header entries are ignored, including any marked
        // mustUnderstand="1". SOAP 1.1 requires a MustUnderstand fault for a mandatory header
        // entry that the receiver does not process.
        Element body = child(envelope, "Body");
        List<Element> content = body == null ? new ArrayList<>() : elements(body);
        return content.isEmpty() ? null : content.get(0);
    }

    /** Camera elements as repository video sources (ManualAddress and ManualPort are the video source's address and HTTP port). */
    private static List<JsonObject> cameras(Element list) throws AccountStandIn.GeneralError {
        List<JsonObject> cameras = new ArrayList<>();
        if (list == null) {
            return cameras;
        }
        for (Element camera : elements(list)) {
            JsonObject videoSource = new JsonObject();
            videoSource.addProperty("cameraSerialNumber", text(camera, "SerialNumber"));
            videoSource.addProperty("videoSourceIndex", number(camera, "VideoSource"));
            videoSource.addProperty("name", text(camera, "Name"));
            String address = text(camera, "ManualAddress");
            if (address != null) {
                videoSource.addProperty("videoSourceAddress", address);
            }
            videoSource.addProperty("httpPort", number(camera, "ManualPort"));
            cameras.add(videoSource);
        }
        return cameras;
    }

    private static long siteId(String id) throws AccountStandIn.GeneralError {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            throw new AccountStandIn.GeneralError("Site " + id + " does not exist");
        }
    }

    private static String required(Element parent, String name) throws AccountStandIn.GeneralError {
        String value = text(parent, name);
        if (value == null) {
            throw new AccountStandIn.GeneralError(name + " is required");
        }
        return value;
    }

    /** An integer child; absent or nil counts as 0. */
    private static int number(Element parent, String name) throws AccountStandIn.GeneralError {
        String value = text(parent, name);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new AccountStandIn.GeneralError(name + " is not a number: " + value);
        }
    }

    /** The text of the named child element; null when it is absent or nil. */
    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        if (element == null || "true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        return element.getTextContent();
    }

    private static Element child(Element parent, String localName) {
        for (Element element : elements(parent)) {
            if (localName.equals(element.getLocalName())) {
                return element;
            }
        }
        return null;
    }

    private static List<Element> elements(Element parent) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        envelope(exchange, 200, body);
    }

    /** A Client fault; a refusal of the service carries a GeneralError detail with the message. */
    private static void fault(HttpExchange exchange, String message, boolean generalError) throws IOException {
        envelope(exchange, 500, "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + xml(message) + "</faultstring>"
                + (generalError ? "<detail><GeneralError xmlns=\"" + NAMESPACE + "\"><Message>" + xml(message)
                + "</Message></GeneralError></detail>" : "") + "</s:Fault>");
    }

    private static void envelope(HttpExchange exchange, int status, String body) throws IOException {
        OAuthStandIn.send(exchange, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"" + ENVELOPE + "\"><s:Body>" + body + "</s:Body></s:Envelope>");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
