// Stands in for: the centre's emergency chat server (the websocket server that BravoraWebSocketClient
// connects to at <chat address><caller prefix and number>). It speaks the client's protocol:
// SETUP -> ESTABLISHED with a session id, then DELIVERY_SUCCESS (setup delivered to the centre) and
// the operator opens the room (IM OPEN; the room id is the session id); IM JOIN -> IM OPEN and
// IM USER_LIST for the room (caller and operator), plus the room's messages since "since";
// IM TEXT_MESSAGE / REPLY -> the message back with its id (that is how the app stores what it sent;
// DELIVERY_SUCCESS confirms only the setup: the client starts its position timer on each one), and
// the operator's answer as a REPLY to it; LOCATION_UPDATE is kept; CLOSE ends the session.
// Sessions, messages and positions are kept in lists a test can read, and printed.
// Transport: Java-WebSocket on 127.0.0.1.
package com.lordalin.my112.stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChatServer {

    public static final String OPERATOR_NAME = "Operador 112";
    public static final String OPERATOR_ROLE = "OPERATOR";

    /** One caller's connection and chat session. */
    public static final class Session {
        public final String path;
        public final String caller;          // "tel:<prefix><number>" taken from the URL
        public volatile String sessionId;    // also the room id
        public volatile String callerName;   // user.name of the JOIN
        public volatile boolean joined;
        public volatile boolean closed;
        public final List<Position> positions = Collections.synchronizedList(new ArrayList<>());
        public final List<Message> messages = Collections.synchronizedList(new ArrayList<>());

        Session(String path, String caller) {
            this.path = path;
            this.caller = caller;
        }
    }

    /** A position the app sent (in SETUP or LOCATION_UPDATE). */
    public static final class Position {
        public final String sessionId;
        public final String kind;
        public final double latitude;
        public final double longitude;
        public final double radius;
        public final long timestamp;

        Position(String sessionId, String kind, double latitude, double longitude, double radius, long timestamp) {
            this.sessionId = sessionId;
            this.kind = kind;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%s %s %.6f,%.6f ±%.0f m", sessionId, kind, latitude, longitude, radius);
        }
    }

    /** A chat message in a room, from the caller or the operator. */
    public static final class Message {
        public final String id;
        public final String room;
        public final String type;       // TEXT_MESSAGE or REPLY
        public final String reference;  // "" unless a REPLY
        public final String text;
        public final String userName;
        public final String role;
        public final long timestamp;

        Message(String id, String room, String type, String reference, String text, String userName, String role, long timestamp) {
            this.id = id;
            this.room = room;
            this.type = type;
            this.reference = reference;
            this.text = text;
            this.userName = userName;
            this.role = role;
            this.timestamp = timestamp;
        }

        JSONObject toIm() throws JSONException {
            JSONObject content = new JSONObject();
            content.put("type", type);
            content.put("id", id);
            content.put("room", room);
            content.put("timestamp", timestamp);
            if ("REPLY".equals(type)) {
                content.put("reference", reference);
            }
            content.put("message", new JSONObject().put("text", text).put("language", "es"));
            content.put("user", new JSONObject().put("name", userName).put("role", role));
            return new JSONObject().put("type", "IM").put("content", content);
        }

        @Override
        public String toString() {
            return room + " " + id + " " + role + " " + userName + ": " + text + ("".equals(reference) ? "" : " (re " + reference + ")");
        }
    }

    private static volatile ChatServer current;

    private final Server server;
    private final List<Session> sessions = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger sessionCounter = new AtomicInteger();
    private final AtomicInteger messageCounter = new AtomicInteger();

    private ChatServer(int port) {
        server = new Server(new InetSocketAddress("127.0.0.1", port));
    }

    /** Starts the chat server on 127.0.0.1:port and waits until it listens. */
    public static synchronized ChatServer start(int port) {
        ChatServer chat = new ChatServer(port);
        chat.server.setReuseAddr(true);
        chat.server.start();
        try {
            if (!chat.server.started.await(10, TimeUnit.SECONDS) || chat.server.failure != null) {
                throw new IllegalStateException("chat server could not listen on 127.0.0.1:" + port, chat.server.failure);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        current = chat;
        System.out.println("[chat] listening on ws://127.0.0.1:" + chat.server.getPort() + "/");
        return chat;
    }

    /** The running chat server, or null. */
    public static ChatServer current() {
        return current;
    }

    public void stop() {
        try {
            server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (current == this) {
            current = null;
        }
        System.out.println("[chat] stopped");
    }

    public int getPort() {
        return server.getPort();
    }

    /** Every session so far, oldest first. */
    public List<Session> sessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    /** Every position received (SETUP and LOCATION_UPDATE) over all sessions. */
    public List<Position> positions() {
        List<Position> all = new ArrayList<>();
        for (Session s : sessions()) {
            synchronized (s.positions) {
                all.addAll(s.positions);
            }
        }
        return all;
    }

    /** Every chat message (caller's and operator's) over all sessions. */
    public List<Message> messages() {
        List<Message> all = new ArrayList<>();
        for (Session s : sessions()) {
            synchronized (s.messages) {
                all.addAll(s.messages);
            }
        }
        return all;
    }

    private final class Server extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String path = handshake.getResourceDescriptor();
            String number = path.substring(path.lastIndexOf('/') + 1);
            Session session = new Session(path, "tel:" + number);
            conn.setAttachment(session);
            sessions.add(session);
            System.out.println("[chat] connection from " + session.caller + " (" + path + ")");
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Session session = conn.getAttachment();
            if (session != null) {
                session.closed = true;
                System.out.println("[chat] " + session.caller + " disconnected (" + code + ")");
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
            System.out.println("[chat] error: " + ex);
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            Session session = conn.getAttachment();
            try {
                JSONObject json = new JSONObject(text);
                switch (json.optString("type")) {
                    case "SETUP":
                        setup(conn, session, json);
                        break;
                    case "LOCATION_UPDATE":
                        keepPosition(session, "LOCATION_UPDATE", json.optJSONObject("position"));
                        break;
                    case "IM":
                        im(conn, session, json.optJSONObject("content"));
                        break;
                    case "CLOSE":
                        session.closed = true;
                        System.out.println("[chat] " + session.caller + " closed session " + session.sessionId);
                        conn.close(CloseFrame.NORMAL, "CLOSE");
                        break;
                    default:
                        System.out.println("[chat] ignored: " + text);
                }
            } catch (JSONException e) {
                System.out.println("[chat] not JSON, ignored: " + text);
            }
        }
    }

    private void setup(WebSocket conn, Session session, JSONObject json) throws JSONException {
        JSONObject callData = json.optJSONObject("callData");
        JSONObject channel = callData != null ? callData.optJSONObject("channel") : null;
        JSONObject position = callData != null ? callData.optJSONObject("position") : null;
        boolean ok = channel != null && channel.optString("id").startsWith("tel:") && position != null
                && position.optJSONObject("location") != null;
        if (!ok) {
            conn.send(new JSONObject().put("type", "ESTABLISHED").put("result", "FAILURE").put("sessionId", "").toString());
            System.out.println("[chat] SETUP refused from " + session.caller + ": incomplete call data");
            return;
        }
        session.sessionId = "S" + sessionCounter.incrementAndGet() + "-" + Integer.toHexString((session.caller + System.nanoTime()).hashCode());
        keepPosition(session, "SETUP", position);
        conn.send(new JSONObject().put("type", "ESTABLISHED").put("result", "SUCCESS").put("sessionId", session.sessionId).toString());
        conn.send(new JSONObject().put("type", "DELIVERY_SUCCESS").toString());
        System.out.println("[chat] session " + session.sessionId + " established for " + channel.optString("id"));
        // The operator takes the call and opens the chat room.
        conn.send(open(session).toString());
    }

    private void im(WebSocket conn, Session session, JSONObject content) throws JSONException {
        if (content == null || session.sessionId == null) {
            return;
        }
        String type = content.optString("type");
        switch (type) {
            case "JOIN": {
                JSONObject user = content.optJSONObject("user");
                session.callerName = user != null ? user.optString("name", session.caller) : session.caller;
                session.joined = true;
                conn.send(open(session).toString());
                conn.send(userList(session, content.optJSONArray("languages")).toString());
                long since = content.optLong("since", 0);
                synchronized (session.messages) {
                    for (Message m : session.messages) {
                        if (m.timestamp > since) {
                            conn.send(m.toIm().toString());
                        }
                    }
                }
                System.out.println("[chat] " + session.callerName + " joined room " + session.sessionId);
                break;
            }
            case "TEXT_MESSAGE":
            case "REPLY": {
                JSONObject message = content.optJSONObject("message");
                JSONObject user = content.optJSONObject("user");
                String text = message != null ? message.optString("text") : "";
                String room = content.optString("room");
                if (text.isEmpty() || !(room.equals(session.sessionId) || room.isEmpty())) {
                    conn.send(new JSONObject().put("type", "DELIVERY_FAIL").put("error", "BAD_MESSAGE")
                            .put("message", text.isEmpty() ? "empty text" : "unknown room " + room).toString());
                    return;
                }
                Message fromCaller = new Message("M" + messageCounter.incrementAndGet(), session.sessionId, type,
                        "REPLY".equals(type) ? content.optString("reference") : "", text,
                        user != null ? user.optString("name") : session.caller,
                        user != null ? user.optString("role", "CALLER") : "CALLER",
                        content.optLong("timestamp", System.currentTimeMillis()));
                session.messages.add(fromCaller);
                conn.send(fromCaller.toIm().toString());
                System.out.println("[chat] " + fromCaller);
                Message answer = new Message("M" + messageCounter.incrementAndGet(), session.sessionId, "REPLY",
                        fromCaller.id, operatorAnswer(session, text), OPERATOR_NAME, OPERATOR_ROLE,
                        Math.max(System.currentTimeMillis(), fromCaller.timestamp + 1));
                session.messages.add(answer);
                conn.send(answer.toIm().toString());
                System.out.println("[chat] " + answer);
                break;
            }
            default:
                System.out.println("[chat] IM " + type + " ignored");
        }
    }

    private static JSONObject open(Session session) throws JSONException {
        JSONObject content = new JSONObject().put("type", "OPEN").put("room", session.sessionId)
                .put("timestamp", System.currentTimeMillis());
        return new JSONObject().put("type", "IM").put("content", content);
    }

    private static JSONObject userList(Session session, JSONArray callerLanguages) throws JSONException {
        JSONArray users = new JSONArray();
        users.put(new JSONObject()
                .put("user", new JSONObject().put("name", session.callerName).put("role", "CALLER"))
                .put("languages", callerLanguages != null ? callerLanguages : new JSONArray().put("es"))
                .put("status", "ONLINE"));
        users.put(new JSONObject()
                .put("user", new JSONObject().put("name", OPERATOR_NAME).put("role", OPERATOR_ROLE))
                .put("languages", new JSONArray().put("es").put("en"))
                .put("status", "ONLINE"));
        JSONObject content = new JSONObject().put("type", "USER_LIST").put("room", session.sessionId).put("users", users);
        return new JSONObject().put("type", "IM").put("content", content);
    }

    /** The operator's answer: it acknowledges the text and says where the centre sees the caller. */
    private static String operatorAnswer(Session session, String text) {
        Position last = null;
        synchronized (session.positions) {
            if (!session.positions.isEmpty()) {
                last = session.positions.get(session.positions.size() - 1);
            }
        }
        String where = last == null ? "Todavia no hemos recibido su posicion"
                : String.format(Locale.US, "Le situamos en %.5f, %.5f (±%.0f m)", last.latitude, last.longitude, last.radius);
        return "Recibido: \"" + text + "\". " + where + ". Estamos gestionando la ayuda.";
    }

    private static void keepPosition(Session session, String kind, JSONObject position) {
        if (position == null) {
            return;
        }
        JSONObject location = position.optJSONObject("location");
        JSONObject centre = location != null ? location.optJSONObject("center") : null;
        if (centre == null) {
            return;
        }
        Position p = new Position(session.sessionId, kind, centre.optDouble("latitude"), centre.optDouble("longitude"),
                location.optDouble("radius", 0), position.optLong("timestamp", System.currentTimeMillis()));
        session.positions.add(p);
        System.out.println("[chat] position " + p);
    }
}
