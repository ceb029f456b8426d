// Stand-in for the app's chat (XMPP) server on this machine (stubs/server; see ChatServer).
package stub.server;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Stand-in for the chat server: XMPP client-to-server on localhost:5222 as Smack 3.2.1 speaks it, plain TCP
 * (no TLS, no SASL offered). Users are "<userId>@localhost"; login is jabber:iq:auth (XEP-0078) with the member's
 * live HTTP sessionId as the plain password. A new login of a user tells his older stream (error 409, "logged in
 * elsewhere") and stops serving it. After login it answers the roster get (friends, "both"), routes directed
 * presences and chat messages between friends unchanged (the sender's full JID as from), archives each chat
 * message for Contact_historyMsgList, and handles jabber:iq:rosterext (friend applications, see ChatApi.apply).
 * State lives in Store under Store.LOCK, shared with the HTTP backend (ChatApi).
 */
public final class ChatServer {
    public static final int PORT = 5222;
    static final String DOMAIN = "localhost";
    private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    /** userId -> his current stream. */
    private static final Map<Long, Session> online = new HashMap<>();
    private static ServerSocket server;
    private static long pushes;

    private ChatServer() {
    }

    static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket(PORT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        daemon(() -> {
            while (true) {
                try {
                    daemon(new Session(server.accept()));
                } catch (IOException e) {
                    return;
                }
            }
        });
        System.out.println("[stub] chat on " + DOMAIN + ":" + PORT);
    }

    /**
     * The operator's console: a system message from 10 to a user (msgType 21 news with a JSON stanza, 100 a notice
     * line), kept for SystemMsg_historyMsgList and sent live when he is online.
     */
    public static void system(long to, int msgType, String title, String stanza) {
        synchronized (Store.LOCK) {
            ChatApi.archive(ChatApi.SYSTEM_ID, to, msgType, title, stanza, "", 0);
            send(to, "<message type=\"chat\" from=\"" + ChatApi.SYSTEM_ID + "@" + DOMAIN + "\" to=\"" + to + "@" + DOMAIN + "\">"
                    + body("msgType", "" + msgType) + body("stanza", stanza) + body("resLink", "") + body("resTime", "0")
                    + body("title", title) + "</message>");
        }
    }

    static void rosterPush(long owner, long friend, String subscription) {
        send(owner, "<iq type=\"set\" id=\"push" + ++pushes + "\"><query xmlns=\"jabber:iq:roster\"><item jid=\""
                + friend + "@" + DOMAIN + "\" subscription=\"" + subscription + "\"/></query></iq>");
    }

    private static void send(long userId, String xml) {
        Session s = online.get(userId);
        if (s != null) {
            s.send(xml);
        }
    }

    private static String body(String lang, String text) {
        return "<body xml:lang=\"" + lang + "\">" + esc(text) + "</body>";
    }

    private static String esc(CharSequence s) {
        return s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static long userOf(String jid) {
        String local = jid == null ? "" : jid.split("@")[0];
        return local.matches("\\d{1,18}") ? Long.parseLong(local) : -1;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-chat");
        t.setDaemon(true);
        t.start();
    }

    /** One client stream. */
    private static final class Session implements Runnable {
        private final Socket socket;
        private final Writer out;
        private final String streamId = UUID.randomUUID().toString().substring(0, 8);
        /** 0 until logged in (and again once a newer login of the user replaced this stream). */
        private long userId;
        private String jid;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try {
                XMLInputFactory factory = XMLInputFactory.newInstance();
                factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                factory.setProperty(XMLInputFactory.IS_COALESCING, true);
                XMLStreamReader in = factory.createXMLStreamReader(socket.getInputStream(), "UTF-8");
                while (in.hasNext()) {
                    int event = in.next();
                    if (event == XMLStreamConstants.START_ELEMENT && "stream".equals(in.getLocalName())) {
                        send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
                                + " xmlns:stream=\"http://etherx.jabber.org/streams\" id=\"" + streamId + "\" from=\""
                                + DOMAIN + "\" version=\"1.0\"><stream:features><auth"
                                + " xmlns=\"http://jabber.org/features/iq-auth\"/></stream:features>");
                    } else if (event == XMLStreamConstants.START_ELEMENT) {
                        Node stanza = Node.read(in);
                        synchronized (Store.LOCK) {
                            handle(stanza);
                        }
                    } else if (event == XMLStreamConstants.END_ELEMENT) {
                        break;
                    }
                }
            } catch (IOException | XMLStreamException | RuntimeException e) {
                // the client went away or sent what is not XML: end the stream
            } finally {
                synchronized (Store.LOCK) {
                    online.remove(userId, this);
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closed already
                }
            }
        }

        private void handle(Node s) {
            String type = s.attrs.getOrDefault("type", "");
            Node query = s.child("query");
            String ns = query == null ? "" : query.ns;
            if (s.name.equals("iq") && ns.equals("jabber:iq:auth")) {
                auth(s, query);
            } else if (userId == 0) {
                return;
            } else if (s.name.equals("iq") && (type.equals("get") || type.equals("set"))) {
                if (ns.equals("jabber:iq:roster") && type.equals("get")) {
                    StringBuilder items = new StringBuilder();
                    for (long friend : ChatApi.friendsOf(userId)) {
                        items.append("<item jid=\"").append(friend).append('@').append(DOMAIN).append("\" subscription=\"both\"/>");
                    }
                    reply(s, "result", "<query xmlns=\"jabber:iq:roster\">" + items + "</query>");
                } else if (ns.equals("jabber:iq:rosterext")) {
                    if ("rosterApply".equals(query.attrs.get("applyMethod"))) {
                        ChatApi.apply(userId, query.attrs.get("applyStatus"), userOf(query.text("otherUserId")), query.text("askMark"));
                    }
                    reply(s, "result", "");
                } else {
                    reply(s, "error", "<error code=\"501\" type=\"cancel\"><feature-not-implemented xmlns=\"" + STANZAS + "\"/></error>");
                }
            } else if (s.name.equals("message") && type.equals("chat")) {
                long to = userOf(s.attrs.get("to"));
                if (!ChatApi.friendsOf(userId).contains(to)) {
                    reply(s, "error", "<error code=\"406\" type=\"modify\"><not-acceptable xmlns=\"" + STANZAS + "\"/></error>");
                    return;
                }
                ChatApi.archive(userId, to, num(s.body("msgType")), s.body("title"), s.body("stanza"), s.body("resLink"),
                        num(s.body("resTime")));
                s.attrs.put("from", jid);
                ChatServer.send(to, s.xml());
            } else if (s.name.equals("presence") && s.attrs.containsKey("to")) {
                s.attrs.put("from", jid);
                ChatServer.send(userOf(s.attrs.get("to")), s.xml());
            }
        }

        /** jabber:iq:auth: get answers the fields (plain password), set checks the password against the live session. */
        private void auth(Node iq, Node query) {
            if ("get".equals(iq.attrs.get("type"))) {
                reply(iq, "result", "<query xmlns=\"jabber:iq:auth\"><username>" + esc(query.text("username"))
                        + "</username><password/><resource/></query>");
                return;
            }
            User user = Store.session(query.text("username"), query.text("password"));
            if (user == null) {
                reply(iq, "error", "<query xmlns=\"jabber:iq:auth\"/><error code=\"401\" type=\"auth\"><not-authorized xmlns=\""
                        + STANZAS + "\"/></error>");
                return;
            }
            Session old = online.put(user.id, this);
            if (old != null && old != this) {
                old.userId = 0;
                old.send("<iq type=\"error\" id=\"conflict" + ++pushes + "\"><query xmlns=\"jabber:iq:auth\"/><error code=\"409\""
                        + " type=\"cancel\"><conflict xmlns=\"" + STANZAS + "\"/></error></iq>");
            }
            userId = user.id;
            jid = user.id + "@" + DOMAIN + "/" + query.text("resource");
            send("<iq type=\"result\" id=\"" + esc(iq.attrs.getOrDefault("id", "")) + "\" to=\"" + esc(jid) + "\"/>");
        }

        private void reply(Node iq, String type, String content) {
            send("<" + iq.name + " type=\"" + type + "\" id=\"" + esc(iq.attrs.getOrDefault("id", "")) + "\">" + content
                    + "</" + iq.name + ">");
        }

        private synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                // gone: its reader ends the session
            }
        }
    }

    private static int num(String s) {
        return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : 0;
    }

    /** An element read off the stream, written back the same. */
    private static final class Node {
        final String name;
        final String ns;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final StringBuilder text = new StringBuilder();
        final List<Node> children = new ArrayList<>();

        Node(String name, String ns) {
            this.name = name;
            this.ns = ns == null ? "" : ns;
        }

        static Node read(XMLStreamReader in) throws XMLStreamException {
            Node n = new Node(in.getLocalName(), in.getNamespaceURI());
            for (int i = 0; i < in.getAttributeCount(); i++) {
                String prefix = in.getAttributePrefix(i);
                n.attrs.put((prefix == null || prefix.isEmpty() ? "" : prefix + ":") + in.getAttributeLocalName(i), in.getAttributeValue(i));
            }
            while (true) {
                int event = in.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    n.children.add(read(in));
                } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                    n.text.append(in.getText());
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    return n;
                }
            }
        }

        Node child(String name) {
            for (Node c : children) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
            return null;
        }

        /** The text of the named child, or null. */
        String text(String name) {
            Node c = child(name);
            return c == null ? null : c.text.toString();
        }

        /** The text of the body in the given xml:lang, "" when there is none. */
        String body(String lang) {
            for (Node c : children) {
                if (c.name.equals("body") && lang.equals(c.attrs.get("xml:lang"))) {
                    return c.text.toString();
                }
            }
            return "";
        }

        String xml() {
            StringBuilder out = new StringBuilder();
            xml(out, "jabber:client");
            return out.toString();
        }

        private void xml(StringBuilder out, String parentNs) {
            out.append('<').append(name);
            if (!Objects.equals(ns, parentNs)) {
                out.append(" xmlns=\"").append(esc(ns)).append('"');
            }
            attrs.forEach((k, v) -> out.append(' ').append(k).append("=\"").append(esc(v)).append('"'));
            out.append('>').append(esc(text));
            for (Node c : children) {
                c.xml(out, ns);
            }
            out.append("</").append(name).append('>');
        }
    }
}
