package app.chat

import app.messaging.Sender

/** A chat message as shown and sent; the columns of table mensajesChatBravora in the same order. */
open class ChatMessage(
    val id: Int,
    val messageId: String,
    val room: String,
    val role: Sender.Role,
    val senderName: String,
    val reference: String,
    val replySenderName: String,
    val replyText: String,
    val text: String,
    val language: String,
    val timestamp: Long
)
