package callbacks;

import app.chat.ChatMessage;

/**
 * Reply button on a chat message.
 */
public interface MessageCallback {
    void onReply(ChatMessage message);
}
