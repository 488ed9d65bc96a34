/*
 * Stores incoming chat messages in a local SQLite table and reads them back by room. Saving first
 * looks up the row whose reference matches the incoming message's reference, then copies that
 * row's sender name and text into the new row. Each row therefore carries its reply context, so
 * reading needs no join. Both methods open a fresh helper and database on each call and close them
 * before returning.
 */
package app.alerts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.chat.ChatMessage;
import app.chat.IncomingMessage;
import app.chat.ChatMessageEntry;
import database.DatabaseHelper;
import app.messaging.Sender;

public final class ChatMessageStore {
    public static final ChatMessageStore INSTANCE = new ChatMessageStore();

    private ChatMessageStore() {

    }

    public final void saveMessage(Context context, IncomingMessage mensaje, String nombreCaller) {
        SQLiteOpenHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        Sender.Role remitenteRol = Sender.Role.Companion.fromValue(mensaje.getRole());

        String table = "mensajesChatBravora";

        String selection = "referencia" + " = ?";

        // Look up the message being replied to
        Cursor cursor = sqdb.query(table, new String[]{"remitenteNombre", "textoMensaje"}, selection, new String[]{ mensaje.getReference()}, null, null, null);
        String usuario;
        // Both start empty, so when no row matches the reference, the reply name and text are
        // stored as empty strings rather than null.
        String textoAnterior = usuario = "";
        // If several rows share the reference, only the first one the query returns is used.
        if(cursor.moveToNext()) {
            usuario = cursor.getString(0);
            textoAnterior = cursor.getString(1);
        }

        // The replied-to name is left blank when it is the caller's own message
        String nombreUsuario;
        // Example: the caller "Ana" replies to her own message, so the stored reply name is blank;
        // a reply to "Luis" stores "Luis".
        if(usuario.equals(nombreCaller)) {
            nombreUsuario = "";
        } else {
            nombreUsuario = usuario;
        }
        ContentValues values = new ContentValues();
        // The message's own id goes into the "referencia" column, which is the column later
        // replies are matched against in the lookup query.
        values.put("referencia", mensaje.getId());
        values.put("room", mensaje.getRoom());
        values.put("remitenteRol", remitenteRol.getValue());
        values.put("remitenteNombre", mensaje.getUserName());
        values.put("replicaReferencia", mensaje.getReference());
        values.put("replicaNombre", nombreUsuario);
        values.put("replicaMensaje", textoAnterior);
        values.put("textoMensaje", mensaje.getText());
        values.put("idioma", mensaje.getLanguage());
        values.put("timestamp", mensaje.getTimestamp());
        sqdb.insert("mensajesChatBravora", null, values);
        cursor.close();
        sqdb.close();
        sqh.close();
    }

    public final ArrayList<ChatMessage> loadMessages(Context context, String roomID) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        // With a null context the database is never opened and the returned list is empty.
        if(context != null) {
            SQLiteOpenHelper sqh = new DatabaseHelper(context);
            SQLiteDatabase sqdb = sqh.getWritableDatabase();

            String table = "mensajesChatBravora";

            String selection = "room" + " = ?";

            // Passing null for the columns fetches every column, so each ChatMessageEntry is built
            // from a cursor positioned on a full row.
            Cursor cursor = sqdb.query(table, null, selection, new String[]{roomID}, null, null, "timestamp ASC");

            while(cursor.moveToNext()) {
                messages.add(new ChatMessageEntry(cursor));
            }

            cursor.close();
            sqdb.close();
            sqh.close();
        }

        return messages;
    }
}
