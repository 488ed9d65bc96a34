/*
 * Creates the app's five tables the first time the database is opened. SQLiteOpenHelper calls
 * onCreate only when "datos.db" does not exist yet, so this schema is the one a new install starts
 * with, at version 1.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the tables that NoticeStore, CenterStore, ContactStore,
 * ChatMessageStore and SimConfigStore read and write.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "datos.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The notificado, visualizado and dentroZona flags default to 0. A warning inserted
        // without them therefore starts as not notified, not viewed and outside the zone.
        db.execSQL("CREATE TABLE avisos (id INTEGER PRIMARY KEY AUTOINCREMENT, centro INTEGER, iden INTEGER, "
                + "fechaInicio INTEGER, fechaFin INTEGER, fechaModificado INTEGER, titulo TEXT, texto TEXT, "
                + "textoFueraZona TEXT, enlace TEXT, latitud REAL, longitud REAL, radio INTEGER, canalPublicacion TEXT, "
                + "notificado INTEGER NOT NULL DEFAULT 0, visualizado INTEGER NOT NULL DEFAULT 0, dentroZona INTEGER NOT NULL DEFAULT 0)");
        // One row per centre and channel with a subscribed flag; unlike the other tables, it has
        // no id column.
        db.execSQL("CREATE TABLE centros_suscritos (centro INTEGER, canal TEXT, suscrito INTEGER)");
        db.execSQL("CREATE TABLE contactos_aviso (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, numeroTelefono TEXT)");
        db.execSQL("CREATE TABLE mensajesChatBravora (id INTEGER PRIMARY KEY AUTOINCREMENT, referencia TEXT, room TEXT, "
                + "remitenteRol TEXT, remitenteNombre TEXT, replicaReferencia TEXT, replicaNombre TEXT, replicaMensaje TEXT, "
                + "textoMensaje TEXT, idioma TEXT, timestamp INTEGER)");
        // Read by position: [2] is the prefix and [3] the number.
        db.execSQL("CREATE TABLE configuracion_sims (id INTEGER PRIMARY KEY AUTOINCREMENT, imsi TEXT, prefijoTelefono TEXT, numTelefono TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
