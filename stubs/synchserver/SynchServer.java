/*
 * Stand-in for the program's synchronization server, which can't be had: a small SOAP 1.1 server
 * on this machine that answers the calls briviDor.SoapSynch makes, at <address>/server.php.
 * Accounts come from the command line as login:password; each account's dives are kept in memory
 * for as long as the server runs. Every call after login carries ?PHPSESSID=<id>; a call without
 * a valid session, or with a method it does not know, gets a SOAP fault.
 *
 * Start: SynchServer <port> <login:password> [<login:password> ...]
 */
package synchserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SynchServer {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** One logged-in client: its account, the dive loadDive selected, and what setDive sent. */
    private static class Session {
        String login;
        Vector<String> selected;
        int idDive;
        Vector<String> sent;
        int savedId;
    }

    private final Map<String, String> passwords = new HashMap<String, String>();
    /** Per account, the dives by id; each dive is its 21 fields in getDive's order. */
    private final Map<String, TreeMap<Integer, Vector<String>>> dives = new HashMap<String, TreeMap<Integer, Vector<String>>>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private int nextId = 1;
    private final HttpServer http;

    public SynchServer(int port, String[] accounts) throws IOException {
        for (String account : accounts) {
            String login = account.substring(0, account.indexOf(':'));
            passwords.put(login, account.substring(login.length() + 1));
            dives.put(login, new TreeMap<Integer, Vector<String>>());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/server.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Reads the request's method and its properties, runs it and writes the answer or a fault. */
    private synchronized void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String method = null;
        Object result;
        try {
            XmlPullParser xml = new KXmlParser();
            xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            xml.setInput(exchange.getRequestBody(), null);
            while (xml.next() != XmlPullParser.START_TAG || !"Body".equals(xml.getName())) {
                if (xml.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("no Body in the request");
                }
            }
            xml.nextTag();
            method = xml.getName();
            Vector<String> names = new Vector<String>();
            Vector<String> values = new Vector<String>();
            while (xml.nextTag() == XmlPullParser.START_TAG) {
                names.addElement(xml.getName());
                values.addElement(xml.nextText());
            }
            result = call(method, names, values, exchange.getRequestURI().getQuery());
        } catch (Exception e) {
            status = 500;
            result = e;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer xml = new KXmlSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("SOAP-ENV", ENV);
        xml.setPrefix("SOAP-ENC", ENC);
        xml.setPrefix("xsi", XSI);
        xml.setPrefix("ns1", "urn:briviDor");
        xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
        if (result instanceof Exception) {
            xml.startTag(ENV, "Fault");
            xml.startTag("", "faultcode").text("SOAP-ENV:Server").endTag("", "faultcode");
            xml.startTag("", "faultstring").text(String.valueOf(result)).endTag("", "faultstring");
            xml.endTag(ENV, "Fault");
        } else {
            xml.startTag("urn:briviDor", method + "Response").startTag("", "return");
            if (result instanceof Vector) {
                Vector<?> items = (Vector<?>) result;
                xml.attribute(XSI, "type", "SOAP-ENC:Array").attribute(ENC, "arrayType", "xsd:string[" + items.size() + "]");
                for (Object item : items) {
                    xml.startTag("", "item").text(item.toString()).endTag("", "item");
                }
            } else {
                xml.attribute(XSI, "type", "xsd:string").text(result.toString());
            }
            xml.endTag("", "return").endTag("urn:briviDor", method + "Response");
        }
        xml.endTag(ENV, "Body").endTag(ENV, "Envelope");
        xml.endDocument();
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.size());
        OutputStream body = exchange.getResponseBody();
        body.write(out.toByteArray());
        body.close();
    }

    /** Runs one method; a String answer is a value, a Vector an array. */
    private Object call(String method, Vector<String> names, Vector<String> values, String query) {
        if (method.equals("login")) {
            String login = values.elementAt(names.indexOf("login"));
            String pass = values.elementAt(names.indexOf("pass"));
            if (!pass.equals(passwords.get(login))) {
                return "FALSE";
            }
            Session session = new Session();
            session.login = login;
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(id, session);
            return id;
        }
        Session session = query != null && query.startsWith("PHPSESSID=") ? sessions.get(query.substring(10)) : null;
        if (session == null) {
            throw new IllegalStateException("no valid session");
        }
        TreeMap<Integer, Vector<String>> account = dives.get(session.login);
        if (method.equals("getList")) {
            // SoapSynch only sends 0, which lists every dive of the account.
            Vector<String> ids = new Vector<String>();
            for (Integer id : account.keySet()) {
                ids.addElement(id.toString());
            }
            return ids;
        } else if (method.equals("loadDive")) {
            session.selected = account.get(Integer.valueOf(values.elementAt(0)));
            return String.valueOf(session.selected != null);
        } else if (method.equals("getDateUpdate")) {
            return session.selected.elementAt(20);
        } else if (method.equals("getDive")) {
            return session.selected;
        } else if (method.equals("setIdDive")) {
            session.idDive = Integer.parseInt(values.elementAt(0));
            return "true";
        } else if (method.equals("setDive")) {
            session.sent = values;
            return "true";
        } else if (method.equals("saveDive")) {
            session.savedId = session.idDive != 0 ? session.idDive : nextId++;
            account.put(session.savedId, session.sent);
            return "true";
        } else if (method.equals("getIdDive")) {
            return String.valueOf(session.savedId);
        }
        throw new IllegalArgumentException("unknown method " + method);
    }

    public static void main(String[] args) throws IOException {
        String[] accounts = new String[args.length - 1];
        System.arraycopy(args, 1, accounts, 0, accounts.length);
        SynchServer server = new SynchServer(Integer.parseInt(args[0]), accounts);
        System.out.println("Synchronization server at http://localhost:" + server.getPort() + "/");
    }
}
