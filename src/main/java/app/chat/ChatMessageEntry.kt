package app.chat

import android.database.Cursor
import app.messaging.Sender

/** A stored row of mensajesChatBravora. */
class ChatMessageEntry(c: Cursor) : ChatMessage(
    c.getInt(c.getColumnIndexOrThrow("id")),
    c.getString(c.getColumnIndexOrThrow("referencia")) ?: "",
    c.getString(c.getColumnIndexOrThrow("room")) ?: "",
    Sender.Role.fromValue(c.getString(c.getColumnIndexOrThrow("remitenteRol"))),
    c.getString(c.getColumnIndexOrThrow("remitenteNombre")) ?: "",
    c.getString(c.getColumnIndexOrThrow("replicaReferencia")) ?: "",
    c.getString(c.getColumnIndexOrThrow("replicaNombre")) ?: "",
    c.getString(c.getColumnIndexOrThrow("replicaMensaje")) ?: "",
    c.getString(c.getColumnIndexOrThrow("textoMensaje")) ?: "",
    c.getString(c.getColumnIndexOrThrow("idioma")) ?: "",
    c.getLong(c.getColumnIndexOrThrow("timestamp"))
)
