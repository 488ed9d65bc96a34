/*
 * Runs one chat session over an OkHttp WebSocket and maps JSON frames to calls on a
 * BravoraCallback. The constructor opens the socket at once. Each incoming text frame is parsed
 * and dispatched by its "type" field to a handler, which moves the connection state and notifies
 * the callback. The public send methods build JSON frames, and each one sends only from a given
 * state. The usual sequence is onOpen (CONECTADO), then sendSetup (INICIANDO_SETUP), then
 * ESTABLISHED with a session id (ESPERANDO_CONFIRMACION_SETUP), then DELIVERY_SUCCESS
 * (SETUP_CORRECTO), after which join, message, location and close frames can be sent.
 */
package bravora.websocket;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.location.Location;

import app.alerts.db.AppLogger;

import app.chat.ChatMessage;
import app.chat.IncomingMessage;
import app.chat.UserInfo;
import config.AppConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import bravora.callback.BravoraCallback;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BravoraWebSocketClient extends WebSocketListener {
    /**
     * StateHolder has a private constructor and no instance members, so this instance holds
     * nothing beyond access to the nested ConnectionState enum.
     */
    public static final StateHolder Companion = new StateHolder();

    private Context context;

    /**
     * Together with callerNumber, this is concatenated both into the connection URL and into the
     * "tel:" identity sent in setup, join and received-message callbacks. For example, prefix P
     * and number N give "tel:PN".
     */
    private String prefix;

    private String callerNumber;

    private BravoraCallback callback;

    private WebSocket webSocket;
    /**
     * Starts as SIN_CONECTAR and is written only through changeState, so each transition is logged
     * and reported to the callback.
     */
    private StateHolder.ConnectionState state= StateHolder.ConnectionState.SIN_CONECTAR;

    public BravoraWebSocketClient(Context context, String prefix, String callerNumber, BravoraCallback callback) {
        this.context = context;
        this.prefix = prefix;
        this.callerNumber = callerNumber;
        this.callback = callback;

        AppLogger.INSTANCE.logDebug("BravoraWebSocketClient", "init");
        OkHttpClient client = new OkHttpClient();
        // The chat URL is joined to prefix and number with no separator, so the configured URL
        // must already end where the caller identifier belongs.
        Request request = new Request.Builder().url(AppConfig.INSTANCE.getChatUrl()+prefix+callerNumber).build();

        // CONECTANDO is reported before newWebSocket starts the asynchronous connect, so the
        // callback sees it before onOpen or onFailure can move the state on.
        changeState(StateHolder.ConnectionState.CONECTANDO);
        webSocket = client.newWebSocket(request, this);
    }

    /**
     * Logs the old and new labels, stores the new state and then calls the callback synchronously.
     * Multi-step methods such as close therefore report every intermediate state, including
     * CERRANDO.
     */
    private final void changeState(StateHolder.ConnectionState newState) {
        AppLogger.INSTANCE.logDebug("BravoraWebSocketClient", "cambiarEstado - Cambiando estado de " + state.getLabel() + " a " + newState.getLabel());
        state = newState;
        callback.onConnectionStateChanged(newState);
    }

    /**
     * Confirms setup by entering SETUP_CORRECTO, the only state in which sendJoin, sendMessage,
     * sendLocationUpdate and sendClose build and send a frame. The JSON argument is not read.
     */
    private final void onDeliverySuccess(JSONObject jsonMensaje) {
        changeState(StateHolder.ConnectionState.SETUP_CORRECTO);
        callback.onSetupConfirmed();
    }

    /**
     * onMessage only calls this for type "REESTABLISHED", so the result field decides the outcome.
     * "SUCCESS" restores SETUP_CORRECTO. Any other or missing result falls back to CONECTADO with
     * onConnected, which lets sendSetup run again because it requires CONECTADO.
     */
    private final void onReestablished(JSONObject jsonRespuesta) throws JSONException {
        if (jsonRespuesta.has("type") && jsonRespuesta.has("result")) {
            if (Intrinsics.areEqual(jsonRespuesta.getString("type"), "REESTABLISHED") && Intrinsics.areEqual(jsonRespuesta.getString("result"), "SUCCESS")) {
                changeState(StateHolder.ConnectionState.SETUP_CORRECTO);
                callback.onReestablished();
                return;
            }
        }
        changeState(StateHolder.ConnectionState.CONECTADO);
        callback.onConnected();
    }

    /**
     * Handles DELIVERY_FAIL. The optional error and message fields are joined with " > " only when
     * both exist, so error X and message Y log "Error: X > Mensaje: Y". The state then passes
     * CONECTADO, CERRANDO and SIN_CONECTAR because close follows.
     */
    private final void handleConfirmationError(JSONObject jsonRespuesta) throws JSONException {
        changeState(StateHolder.ConnectionState.CONECTADO);
        String mensajeError = "";
        if (jsonRespuesta.has("error")) {
            mensajeError += "Error: " + jsonRespuesta.getString("error");
        }

        if (jsonRespuesta.has("message")) {
            if (!Intrinsics.areEqual(mensajeError, ""))  {
                mensajeError += " > ";
            }
            mensajeError += "Mensaje: " + jsonRespuesta.getString("message");
        }
        if (!Intrinsics.areEqual(mensajeError, "")) {
            AppLogger.INSTANCE.logDebug("BravoraWebSocketClient", "tratarErrorConfirmacion - Error en la confirmacion: " + mensajeError);
        }
        close();
    }

    /**
     * Dispatches on content.type. A missing content or type, or an unknown type, is ignored
     * without any callback. A content value that is not an object makes getJSONObject throw, and
     * onMessage rethrows that.
     */
    private final void handleIm(JSONObject jsonRespuesta) throws JSONException {
        if (jsonRespuesta.has("content")) {
            JSONObject jsonContent = jsonRespuesta.getJSONObject("content");
            if (jsonContent.has("type")) {
                String type = jsonContent.getString("type");
                if (type != null) {
                    switch (type) {
                        case "TEXT_MESSAGE":
                            handleTextMessage(jsonContent);
                            return;
                        case "USER_LIST":
                            handleUserList(jsonContent);
                            return;
                        case "OPEN":
                            handleOpen(jsonContent);
                            return;
                        case "REPLY":
                            handleReply(jsonContent);
                            return;
                    }
                }
            }
        }
    }

    /**
     * Drops the frame silently unless every required key is present, including message.text,
     * message.language, user.name and user.role. If message or user is not an object, the nested
     * lookups throw instead of returning.
     */
    private final void handleTextMessage(JSONObject jsonContent) throws JSONException {
        if (!jsonContent.has("id") || !jsonContent.has("room") || !jsonContent.has("timestamp") || !jsonContent.has("message") || !jsonContent.has("user") || !jsonContent.getJSONObject("message").has("text") || !jsonContent.getJSONObject("message").has("language") || !jsonContent.getJSONObject("user").has("name") || !jsonContent.getJSONObject("user").has("role")) {
            return;
        }
        callback.onMessageReceived(new IncomingMessage(jsonContent), "tel:"+prefix+callerNumber);
    }

    private final void handleOpen(JSONObject jsonContent) {
        callback.onChatAvailable();
    }

    /**
     * Applies the same checks as handleTextMessage plus a required "reference" key, then delivers
     * the reply through the same onMessageReceived callback.
     */
    private final void handleReply(JSONObject jsonContent) throws JSONException {
        if (!jsonContent.has("id") || !jsonContent.has("room") || !jsonContent.has("timestamp") || !jsonContent.has("message") || !jsonContent.has("user") || !jsonContent.has("reference") || !jsonContent.getJSONObject("message").has("text") || !jsonContent.getJSONObject("message").has("language") || !jsonContent.getJSONObject("user").has("name") || !jsonContent.getJSONObject("user").has("role")) {
            return;
        }
        callback.onMessageReceived(new IncomingMessage(jsonContent), "tel:"+prefix+callerNumber);
    }

    /**
     * Without room and users nothing is reported. Otherwise, entries missing any required key are
     * skipped. For example, three entries where one lacks "status" produce a two-element list, and
     * an empty users array still reports an empty list.
     */
    private final void handleUserList(JSONObject jsonContent) throws JSONException {
        ArrayList lista = new ArrayList();

        if (!jsonContent.has("room") || !jsonContent.has("users")) {
            return;
        }

        String room = jsonContent.getString("room");

        JSONArray jsonUsers = jsonContent.getJSONArray("users");

        int repeticiones = jsonUsers.length();
        for (int i = 0; i < repeticiones; i++) {
            JSONObject jsonUser = jsonUsers.getJSONObject(i);
            if (!jsonUser.has("user") || !jsonUser.has("languages") || !jsonUser.has("status") || !jsonUser.getJSONObject("user").has("name") || !jsonUser.getJSONObject("user").has("role")) {
                continue;
            }
            lista.add(new UserInfo(jsonUser, "tel:"+prefix+callerNumber));
        }
        callback.onRoomUsersReceived(room, lista);
    }

    /**
     * Succeeds only with type ESTABLISHED, result SUCCESS and a non-empty sessionId. Any failure
     * returns to CONECTADO and calls onEstablishFailed, so a new sendSetup is allowed. On success
     * the session id is handed on while setup confirmation is awaited.
     */
    private final void handleEstablished(JSONObject jsonRespuesta) throws JSONException {
        if ((!jsonRespuesta.has("type") || !jsonRespuesta.has("result") || !jsonRespuesta.has("sessionId") || !Intrinsics.areEqual(jsonRespuesta.getString("type"), "ESTABLISHED") || !Intrinsics.areEqual(jsonRespuesta.getString("result"), "SUCCESS") || Intrinsics.areEqual(jsonRespuesta.getString("sessionId"), ""))) {
            changeState(StateHolder.ConnectionState.CONECTADO);
            callback.onEstablishFailed();
            return;
        }

        changeState(StateHolder.ConnectionState.ESPERANDO_CONFIRMACION_SETUP);
        callback.onSessionIdReceived(jsonRespuesta.getString("sessionId"));
    }

    // Close notification from the socket: close our side as well
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        close();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Only resets the state to SIN_CONECTAR. After this, every send method returns false
        // because none of them accept that state.
        changeState(StateHolder.ConnectionState.SIN_CONECTAR);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Text that is not a JSON object raises JSONException, which is rethrown unchecked and
        // escapes the listener method. Frames without a type, or with an unlisted type, are
        // ignored.
        try {
            JSONObject jsonRespuesta = new JSONObject(text);
            if (!jsonRespuesta.has("type")) {
                return;
            }

            String type = jsonRespuesta.getString("type");
            if (type == null) {
                return;
            }

            switch (type) {
                case "ESTABLISHED":
                    handleEstablished(jsonRespuesta);
                    return;
                case "DELIVERY_FAIL":
                    handleConfirmationError(jsonRespuesta);
                    return;
                case "REESTABLISHED":
                    onReestablished(jsonRespuesta);
                    return;
                case "DELIVERY_SUCCESS":
                    onDeliverySuccess(jsonRespuesta);
                    return;
                case "IM":
                    handleIm(jsonRespuesta);
                    return;
            }
        } catch (JSONException e) {
            // rethrow never returns; the throw keyword here only satisfies the compiler's flow
            // analysis.
            throw rethrow(e);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // CONECTADO is set before onReady, so the callback can call sendSetup from inside onReady,
        // since sendSetup requires CONECTADO.
        changeState(StateHolder.ConnectionState.CONECTADO);
        try {
            callback.onReady();
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 1000 is the normal-closure status. The state is set to SIN_CONECTAR right after
     * requesting the close, without waiting for the peer's close reply.
     */
    public final void close() {
        changeState(StateHolder.ConnectionState.CERRANDO);
        WebSocket webSocket = this.webSocket;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        changeState(StateHolder.ConnectionState.SIN_CONECTAR);
    }

    /**
     * Sends {"type":"CLOSE"} only in SETUP_CORRECTO and returns the result of WebSocket.send,
     * which is false when OkHttp cannot enqueue the frame. It changes no state and does not close
     * the socket.
     */
    public final boolean sendClose() {
        try {
            if (state == StateHolder.ConnectionState.SETUP_CORRECTO) {
                JSONObject jsonClose = new JSONObject();
                jsonClose.put("type", "CLOSE");
                WebSocket webSocket = this.webSocket;
                if (webSocket != null) {
                    return webSocket.send(jsonClose.toString());
                }
            }
            return false;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds an IM frame whose content is JOIN, carrying the "tel:" identity as a CALLER, the
     * single language "es" and the current time in milliseconds. Any other state returns false
     * without sending.
     */
    public final boolean sendJoin() throws JSONException {
        if (state == StateHolder.ConnectionState.SETUP_CORRECTO) {
            JSONObject jsonJoin = new JSONObject();
            JSONObject jsonContenido = new JSONObject();
            JSONObject jsonUserJoin = new JSONObject();
            JSONArray jsonIdiomas = new JSONArray();

            jsonUserJoin.put("name", "tel:"+prefix+callerNumber);
            jsonUserJoin.put("role", "CALLER");

            jsonIdiomas.put("es");

            jsonContenido.put("type", "JOIN");
            jsonContenido.put("timestamp", Calendar.getInstance().getTimeInMillis());
            jsonContenido.put("user", jsonUserJoin);
            jsonContenido.put("languages", jsonIdiomas);
            jsonContenido.put("since", 0);

            jsonJoin.put("type", "IM");
            jsonJoin.put("content", jsonContenido);

            WebSocket webSocket = this.webSocket;
            if (webSocket != null) {
                return webSocket.send(jsonJoin.toString());
            }
        }
        return false;
    }

    /**
     * An empty reference makes a TEXT_MESSAGE. Any other reference makes a REPLY that carries it.
     * Room, timestamp, text and sender name come from the ChatMessage, while language and role are
     * fixed to "es" and CALLER.
     */
    public final boolean sendMessage(ChatMessage mensaje) {
        try {
            if (state == StateHolder.ConnectionState.SETUP_CORRECTO) {
                JSONObject jsonMensaje = new JSONObject();
                JSONObject jsonContenido = new JSONObject();
                JSONObject jsonContenidoMensaje = new JSONObject();
                JSONObject jsonUserMensaje = new JSONObject();

                jsonContenidoMensaje.put("text", mensaje.getText());
                jsonContenidoMensaje.put("language", "es");

                jsonUserMensaje.put("name", mensaje.getSenderName());
                jsonUserMensaje.put("role", "CALLER");

                if (!Intrinsics.areEqual(mensaje.getReference(), "")) {
                    jsonContenido.put("reference", mensaje.getReference());
                    jsonContenido.put("type", "REPLY");
                }
                else {
                    jsonContenido.put("type", "TEXT_MESSAGE");
                }
                jsonContenido.put("room", mensaje.getRoom());
                jsonContenido.put("timestamp", mensaje.getTimestamp());
                jsonContenido.put("message", jsonContenidoMensaje);
                jsonContenido.put("user", jsonUserMensaje);

                jsonMensaje.put("type", "IM");
                jsonMensaje.put("content", jsonContenido);

                WebSocket webSocket = this.webSocket;
                if (webSocket != null) {
                    return webSocket.send(jsonMensaje.toString());
                }
            }
            return false;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public final boolean sendSetup(Location location) throws JSONException {
        // Accepted only from CONECTADO. Switching to INICIANDO_SETUP before sending makes a second
        // call return false instead of sending a duplicate setup.
        if (state == StateHolder.ConnectionState.CONECTADO) {
            changeState(StateHolder.ConnectionState.INICIANDO_SETUP);
            JSONObject jsonSetup = new JSONObject();
            JSONObject jsonCallData = new JSONObject();
            JSONObject jsonUser = new JSONObject();
            JSONObject jsonLanguages = new JSONObject();
            JSONArray jsonSpokenLanguages = new JSONArray();
            JSONArray jsonWrittenLanguages = new JSONArray();
            JSONArray jsonSignLanguages = new JSONArray();
            JSONObject jsonChannel = new JSONObject();
            JSONObject jsonPosition = new JSONObject();
            JSONObject jsonLocation = new JSONObject();
            JSONObject jsonCenter = new JSONObject();
            JSONArray jsonCapabilities = new JSONArray();

            jsonSpokenLanguages.put("es");
            jsonWrittenLanguages.put("es");

            jsonLanguages.put("spoken", jsonSpokenLanguages);
            jsonLanguages.put("written", jsonWrittenLanguages);
            jsonLanguages.put("sign", jsonSignLanguages);

            jsonUser.put("familyName", "Not available");
            jsonUser.put("givenNames", "Not available-My112");
            jsonUser.put("languages", jsonLanguages);

            jsonChannel.put("media", "msisdn");
            jsonChannel.put("id", "tel:"+prefix+callerNumber);

            // The position is a circle: the center comes from the fix's latitude and longitude,
            // and the radius from Location.getAccuracy in meters. The timestamp is the current
            // clock time, not the fix time.
            jsonCenter.put("latitude", location.getLatitude());
            jsonCenter.put("longitude", location.getLongitude());
            jsonLocation.put("center", jsonCenter);
            jsonLocation.put("radius", Float.valueOf(location.getAccuracy()));
            jsonPosition.put("location", jsonLocation);
            jsonPosition.put("timestamp", Calendar.getInstance().getTimeInMillis());
            // Declares the two capabilities this client handles, location updates and instant
            // messages, which match sendLocationUpdate and the IM handling.
            jsonCapabilities.put("LOCATION_UPDATE");
            jsonCapabilities.put("IM");

            jsonCallData.put("user", jsonUser);
            jsonCallData.put("channel", jsonChannel);
            jsonCallData.put("position", jsonPosition);
            jsonCallData.put("capabilities", jsonCapabilities);

            jsonSetup.put("type", "SETUP");
            jsonSetup.put("callData", jsonCallData);
            WebSocket webSocket =this.webSocket;
            if (webSocket != null) {
                return webSocket.send(jsonSetup.toString());
            }
            return false;
        }
        return false;
    }

    public final BravoraWebSocketClient.StateHolder.ConnectionState getState() {
        return state;
    }

    /**
     * Sends the same position shape as sendSetup under type LOCATION_UPDATE, but only in
     * SETUP_CORRECTO. Otherwise, or without a socket, it returns false.
     */
    public final boolean sendLocationUpdate(Location location) {
        try {
            if (state == StateHolder.ConnectionState.SETUP_CORRECTO) {
                JSONObject jsonUpdate = new JSONObject();
                JSONObject jsonPosition = new JSONObject();
                JSONObject jsonLocation = new JSONObject();
                JSONObject jsonCenter = new JSONObject();

                jsonCenter.put("latitude", location.getLatitude());
                jsonCenter.put("longitude", location.getLongitude());

                jsonLocation.put("center", jsonCenter);
                jsonLocation.put("radius", Float.valueOf(location.getAccuracy()));

                jsonPosition.put("location", jsonLocation);
                jsonPosition.put("timestamp", Calendar.getInstance().getTimeInMillis());

                jsonUpdate.put("type", "LOCATION_UPDATE");
                jsonUpdate.put("position", jsonPosition);

                WebSocket webSocket =this.webSocket;
                if (webSocket != null) {
                    return webSocket.send(jsonUpdate.toString());
                }
                return false;
            }
            return false;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown unchanged.
        // Callers infer T as RuntimeException, so no checked exception needs to be declared.
        throw (T) thrown;
    }

    public final static class StateHolder {
        private StateHolder() {}
        /**
         * Listed roughly in the order a successful session moves through them, with CERRANDO as a
         * transient state that close always follows with SIN_CONECTAR.
         */
        public enum ConnectionState {
            SIN_CONECTAR("SIN CONECTAR"),
            CONECTANDO("CONECTANDO"),
            CONECTADO("CONECTADO"),
            INICIANDO_SETUP("INICIANDO SETUP"),
            ESPERANDO_CONFIRMACION_SETUP("ESPERANDO CONFIRMACION SETUP"),
            SETUP_CORRECTO("SETUP CORRECTO"),
            CERRANDO("CERRANDO");

            /**
             * The readable form used only in changeState's log line.
             */
            private String label;
            private ConnectionState(String label) {
                this.label = label;
            };

            public final String getLabel() {
                return this.label;
            }
        }
    }
}
