// Starts and stops the stand-ins for the outside hosts at the addresses the app's setting names
// (config.AppConfig: system properties my112.server, default http://127.0.0.1:8112/, and my112.chat,
// default ws://127.0.0.1:6021/My112/bravora/): the centre server (CentreServer) and the chat server
// (ChatServer). The device-side stand-ins (Google Play services, Firebase) are Robolectric shadows
// listed in src/test/resources/robolectric.properties and need no start.
package com.lordalin.my112.stubs;

import java.net.URI;

import config.AppConfig;

public final class StandIns {
    private static CentreServer centre;
    private static ChatServer chat;

    private StandIns() {}

    /** Starts both servers on the ports of the configured addresses (once; later calls return at once). */
    public static synchronized void start() {
        if (centre == null) {
            centre = CentreServer.start(port(AppConfig.INSTANCE.getServerUrl(), 80));
        }
        if (chat == null) {
            chat = ChatServer.start(port(AppConfig.INSTANCE.getChatUrl(), 80));
        }
    }

    public static synchronized void stop() {
        if (centre != null) {
            centre.stop();
            centre = null;
        }
        if (chat != null) {
            chat.stop();
            chat = null;
        }
    }

    public static synchronized CentreServer centre() {
        return centre;
    }

    public static synchronized ChatServer chat() {
        return chat;
    }

    private static int port(String url, int fallback) {
        int port = URI.create(url).getPort();
        return port > 0 ? port : fallback;
    }
}
