package bravora.callback;

import java.util.ArrayList;

import org.json.JSONException;

import app.chat.ChatMessage2;
import bravora.websocket.BravoraWebSocketClient;

/**
 * Websocket events from BravoraWebSocketClient to BravoraService.
 */
public interface BravoraCallback {
    void onConnected();

    void onChatAvailable();

    void onMessageReceived(ChatMessage2 mensaje, String nombreCaller);

    void onConnectionStateChanged(BravoraWebSocketClient.StateHolder.ConnectionState estado);

    void onSessionIdReceived(String sessionId);

    void onEstablished();

    void onClosed();

    void onError();

    void onRoomUsersReceived(String roomID, ArrayList usuarios);

    void onLocationRequested() throws JSONException;
}
