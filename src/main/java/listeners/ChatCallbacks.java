/*
 * Methods a screen implements to hear of chat availability, sent messages, connection state and
 * the room's users.
 */
package listeners;

import java.util.ArrayList;

import bravora.websocket.BravoraWebSocketClient;

/**
 * Chat events from BravoraService to the screens.
 */
public interface ChatCallbacks {
    void onChatAvailable();

    void onMessageSent(String idMensaje);

    void onStateChanged(BravoraWebSocketClient.StateHolder.ConnectionState estado);

    void onUsersLoaded(ArrayList<?> listaUsuarios);
}
