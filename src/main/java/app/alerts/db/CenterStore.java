package app.alerts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import config.AppConfig;
import database.DatabaseHelper;
import app.chat.Center;
import app.chat.RecordRow;

import java.util.ArrayList;

/**
 * Acceso a la tabla {@code centros_suscritos}.
 *
 * <p>Gestiona la suscripción del usuario a los centros y a su canal.</p>
 */
public final class CenterStore {

    /**
     * Single shared instance with no state of its own.
     */
    public static final CenterStore INSTANCE = new CenterStore();

    private CenterStore() {
    }

    /** Borra la suscripción a un canal concreto. */
    public void removeByChannel(Context context, String channel) {
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        sqdb.delete("centros_suscritos", "canal=?", new String[]{channel});
        sqdb.close();
        sqh.close();
    }

    /** Indica si ya existe una suscripción a un canal, sobre una {@code SQLiteDatabase} ya abierta. */
    public boolean hasChannelIn(SQLiteDatabase sqdb, String channel) {
        Cursor cCheck = sqdb.query("centros_suscritos", null, "canal=?",
                new String[]{channel}, null, null, null);
        // Only the existence of a row matters. A row with suscrito=0 still counts as existing.
        boolean existeCanal = cCheck.moveToNext();
        cCheck.close();

        return existeCanal;
    }

    /** Indica si ya existe una suscripción a un canal, abriendo su propia conexión. */
    private boolean hasChannel(Context context, String channel) {
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getReadableDatabase();
        Cursor cCheck = sqdb.query("centros_suscritos", null, "canal=?",
                new String[]{channel}, null, null, null);
        boolean existeCanal = cCheck.moveToNext();
        cCheck.close();
        sqdb.close();
        sqh.close();

        return existeCanal;
    }

    /** Inserta una nueva suscripción a un canal. */
    private void insertCenter(Context context, int idCentro, String channel, boolean suscrito) {
        ContentValues nv = new ContentValues();
        nv.put("centro", idCentro);
        nv.put("canal", channel);
        nv.put("suscrito", suscrito ? 1 : 0);

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        sqdb.insert("centros_suscritos", null, nv);
        sqdb.close();
        sqh.close();
    }

    /** Actualiza el estado de suscripción de un canal ya existente. */
    private void updateSubscription(Context context, String channel, boolean suscrito) {
        ContentValues nv = new ContentValues();
        nv.put("suscrito", suscrito ? 1 : 0);

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        // Every row for the channel is updated, but centro is not touched. A later call with a
        // different idCentro keeps the centre first stored.
        sqdb.update("centros_suscritos", nv, "canal=?", new String[]{channel});
        sqdb.close();
        sqh.close();
    }

    /**
     * Lista las suscripciones activas ({@code suscrito=1}).
     */
    public ArrayList<RecordRow> getSubscribed(Context context) {
        ArrayList<RecordRow> lista = new ArrayList<>();
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();

        Cursor cursor = sqdb.query("centros_suscritos",
                new String[]{"centro", "canal", "suscrito"},
                "suscrito=1", null, null, null, null);
        while (cursor.moveToNext()) {
            lista.add(new RecordRow(cursor));
        }
        cursor.close();
        sqdb.close();
        sqh.close();

        return lista;
    }

    /**
     * Lista de objetos {@link Center} distintos a los que el usuario está
     * suscrito, descartando el centro por defecto.
     */
    public ArrayList<Center> getSubscribedCenters(Context context) {
        ArrayList<Center> lista = new ArrayList<>();
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();

        // distinct=true makes a centre subscribed through several channels appear only once.
        Cursor cu = sqdb.query(true, "centros_suscritos",
                new String[]{"centro"}, "suscrito=1", null, null, null, null, null);
        while (cu.moveToNext()) {
            // Every stored centre id must resolve to a Center, because the result is used without
            // a null check.
            Center c = CenterRepository.INSTANCE.findCenterById(cu.getInt(0));
            if (c.getId() != CenterRepository.CenterType.Default.getCode()) {
                lista.add(c);
            }
        }
        cu.close();
        sqdb.close();
        sqh.close();

        return lista;
    }

    /**
     * Lista las suscripciones del entorno activo ({@code AppConfig.INSTANCE.getEnvironment()}),
     * tanto si están activas como si no, filtrando por el prefijo del canal.
     */
    public ArrayList<RecordRow> getForEnvironment(Context context) {
        ArrayList<RecordRow> lista = new ArrayList<>();
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();

        Cursor cursor;
        if (AppConfig.INSTANCE.getEnvironment() == AppConfig.AppMode.PRODUCCION) {
            // Production channels are recognised by the "2-" prefix, which is the first two
            // characters.
            cursor = sqdb.query("centros_suscritos",
                    new String[]{"centro", "canal", "suscrito"},
                    "substr(canal, 1, 2)='2-'", null, null, null, null);
        } else {
            // Seven characters are compared with the prefix plus "-". getPrefix must
            // therefore be exactly six characters, or no row can match.
            cursor = sqdb.query("centros_suscritos",
                    new String[]{"centro", "canal", "suscrito"},
                    "substr(canal, 1, 7)='" + AppConfig.INSTANCE.getEnvironment().getPrefix() + "-'",
                    null, null, null, null);
        }

        while (cursor.moveToNext()) {
            lista.add(new RecordRow(cursor));
        }
        cursor.close();
        sqdb.close();
        sqh.close();

        return lista;
    }

    /** Indica si el usuario está suscrito a un canal. */
    public boolean isSubscribed(Context context, String channel) {
        boolean bSus = false;
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getReadableDatabase();

        String[] proyeccion = {"suscrito"};
        Cursor cursor = sqdb.query("centros_suscritos", proyeccion,
                "canal=?", new String[]{channel}, null, null, null);

        if (cursor.moveToNext()) {
            // A missing row and a row with suscrito=0 both give false.
            if (1 == cursor.getInt(0)) {
                bSus = true;
            }
        }
        cursor.close();
        sqdb.close();
        sqh.close();

        return bSus;
    }

    /**
     * Suscribe o desuscribe a un canal: si ya tenía registro previo actualiza
     * solo el flag; si no existía, lo crea.
     */
    public void setSubscription(Context context, int idCentro, String channel, boolean subscribe) {
        // The check and the write use separate connections and are not one atomic step. Two calls
        // running at the same time for a new channel can both take the insert path.
        if (hasChannel(context, channel)) {
            updateSubscription(context, channel, subscribe);
        } else {
            insertCenter(context, idCentro, channel, subscribe);
        }
    }
}
