/*
 * Runs KsoapUtils against a local HTTP server on a free port. /calc parses the SOAP request, reads
 * parameters a and b in the test namespace, and answers with their sum and product plus the
 * SOAPAction header it got. /fail always returns a SOAP fault with status 500. Each test calls
 * init with URL, namespace, method, action and parameters, then reads the result through
 * getSoapObject and getPropertiesMap. The server is started fresh before each test and stopped
 * after it.
 */
package com.selmelia.wpchat.nbrrt.android.webservice;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class KsoapUtilsTest {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NS = "http://calc.test/";
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers <method>Response with the sum and product of the a and b parameters and the
        // SOAPAction header it received.
        server.createContext("/calc", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    // Namespace awareness is needed for getElementsByTagNameNS to match Body and
                    // the a and b parameters.
                    Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                            .getElementsByTagNameNS(ENV, "Body").item(0);
                    // The first element under Body is taken as the call, whatever its name; its
                    // local name becomes the response element's name plus "Response".
                    Element call = (Element) body.getElementsByTagName("*").item(0);
                    int a = Integer.parseInt(call.getElementsByTagNameNS(NS, "a").item(0).getTextContent());
                    int b = Integer.parseInt(call.getElementsByTagNameNS(NS, "b").item(0).getTextContent());
                    respond(exchange, 200, "<r:" + call.getLocalName() + "Response xmlns:r=\"" + NS + "\"><r:sum>" + (a + b)
                            + "</r:sum><r:product>" + (a * b) + "</r:product><r:action>"
                            + exchange.getRequestHeaders().getFirst("SOAPAction") + "</r:action></r:" + call.getLocalName() + "Response>");
                } catch (Exception e) {
                    // Any parse or number error is rethrown as IOException, so the exchange fails
                    // instead of sending an answer.
                    throw new IOException(e);
                }
            }
        });
        server.createContext("/fail", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>no such method</faultstring></soap:Fault>");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        // Every reply is wrapped in a SOAP envelope; the length passed on is the byte count in
        // UTF-8, not the character count.
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        // Closing the response body completes the exchange.
        out.close();
    }

    @After
    public void stopServer() {
        // Stopping without delay frees the port before the next test starts its own server.
        server.stop(0);
    }

    @Test
    public void callReturnsTheValuesTheServiceComputed() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("a", "6");
        params.put("b", "7");
        // With a=6 and b=7 the server answers sum 13 and product 42. The SOAPAction header arrives
        // wrapped in double quotes, and the server echoes it that way.
        KsoapUtils.init(base + "/calc", NS, "multiplyAndAdd", NS + "multiplyAndAdd", params, true);

        Map<String, String> map = KsoapUtils.getPropertiesMap(KsoapUtils.getSoapObject());

        assertEquals("13", map.get("sum"));
        assertEquals("42", map.get("product"));
        assertEquals("\"" + NS + "multiplyAndAdd\"", map.get("action"));
        // Exactly three entries: nothing else in the response turns into a property.
        assertEquals(3, map.size());
    }

    @Test
    public void failedCallGivesNullAndAnEmptyMap() {
        KsoapUtils.init(base + "/fail", NS, "missing", NS + "missing", new HashMap<String, String>(), true);

        // A 500 fault makes getSoapObject return null, and getPropertiesMap of null gives an empty
        // map rather than throwing.
        assertNull(KsoapUtils.getSoapObject());
        assertTrue(KsoapUtils.getPropertiesMap(KsoapUtils.getSoapObject()).isEmpty());
    }
}
