/*
 * Lists the websocket events that BravoraWebSocketClient reports to its listener; each is a plain
 * notification with no return value, and onReady alone may throw JSONException.
 */
package bravora.callback;

import java.util.ArrayList;

import org.json.JSONException;

import app.chat.IncomingMessage;
import bravora.websocket.BravoraWebSocketClient;

/**
 * Websocket events from BravoraWebSocketClient to BravoraService.
 */
public interface BravoraCallback {
    void onConnected();

    void onChatAvailable();

    void onMessageReceived(IncomingMessage mensaje, String nombreCaller);

    void onConnectionStateChanged(BravoraWebSocketClient.StateHolder.ConnectionState estado);

    void onSessionIdReceived(String sessionId);

    void onSetupConfirmed();

    void onReestablished();

    void onEstablishFailed();

    /**
     * usuarios is a raw ArrayList, so its element type is not checked.
     */
    void onRoomUsersReceived(String roomID, ArrayList usuarios);

    void onReady() throws JSONException;
}
