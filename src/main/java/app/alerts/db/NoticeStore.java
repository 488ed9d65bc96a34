/*
 * Stores, reads and updates rows of the avisos table through one shared instance. Every method
 * opens its own DatabaseHelper, runs a single statement, then closes the database and helper, so
 * no connection is shared between calls. Rows are matched either by the id column or by the centro
 * and iden pair. A notice is expired by writing a fechaFin one second in the past rather than by
 * deleting it, and updateZone uses findRecentOutsideZone to decide whether
 * MonitorizacionAvisosService should keep running.
 */
package app.alerts.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordalin.my112.services.MonitorizacionAvisosService;

import database.DatabaseHelper;
import app.chat.Aviso;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acceso a la tabla {@code avisos}.
 *
 * <p>Cada operación es autónoma: abre su {@code DatabaseHelper} y lo cierra al
 * terminar.</p>
 */
public final class NoticeStore {

    public static final NoticeStore INSTANCE = new NoticeStore();

    /**
     * The private constructor leaves INSTANCE as the only object of this class.
     */
    private NoticeStore() {
    }

    /** Borra los avisos del canal indicado. */
    public void removeByChannel(Context context, String channel) {
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        sqdb.delete("avisos", "canalPublicacion=?", new String[]{channel});
        sqdb.close();
        sqh.close();
    }

    /** Marca los avisos con los ids indicados como caducados (fechaFin en el pasado). */
    public void expireByIds(Context context, String idsBBDD) {
        ContentValues nv = new ContentValues();
        // One second before now makes fechaFin strictly past, so fechaFin > now checks fail.
        // Because findRecent's cutoff is now minus 12 h, an expired notice still appears there for
        // about 12 hours.
        nv.put("fechaFin", new Date().getTime() - 1000);

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        // idsBBDD goes inside IN(...) as written, so it must already be a comma-separated list of
        // ids such as 3,7,12.
        sqdb.update("avisos", nv, "id IN(" + idsBBDD + ")", null);
        sqdb.close();
        sqh.close();
    }

    /** Marca como caducados los avisos aún publicados de un centro. */
    public void expireByCenter(Context context, int centerId) {
        ContentValues nv = new ContentValues();
        // The same timestamp is both the new value and the filter. Only notices still ending after
        // it are changed, so already expired ones keep their earlier fechaFin.
        long fecha = new Date().getTime() - 1000;
        nv.put("fechaFin", fecha);

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        sqdb.update("avisos", nv,
                "centro=" + centerId + " AND fechaFin>" + fecha, null);
        sqdb.close();
        sqh.close();
    }

    /** Recupera un aviso por su id de BBDD, o null si no existe. */
    public Aviso findById(Context context, int id) {
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getReadableDatabase();
        // A null projection returns every column for the Aviso(Cursor) constructor to read.
        Cursor cursor = sqdb.query("avisos", null, "id=" + id, null, null, null, null);

        Aviso aviso = null;
        // Only the first matching row is turned into an Aviso. If none matches, null is returned.
        if (cursor.moveToNext()) {
            aviso = new Aviso(cursor);
        }
        cursor.close();
        sqdb.close();
        sqh.close();

        return aviso;
    }

    /** Recupera un aviso por su centro y su iden, o null si no existe. */
    public Aviso findByCenterAndId(Context context, int idCentro, int iden) {
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getReadableDatabase();
        Cursor cursor = sqdb.query("avisos", null,
                "centro=" + idCentro + " AND iden=" + iden, null, null, null, null);

        Aviso aviso = null;
        // If several rows share this centro and iden, only the first one the cursor returns is
        // used.
        if (cursor.moveToNext()) {
            aviso = new Aviso(cursor);
        }
        cursor.close();
        sqdb.close();
        sqh.close();

        return aviso;
    }

    /** Avisos cuya fechaFin es posterior a hace 12 h. */
    public ArrayList<Aviso> findRecent(Context context) {
        ArrayList<Aviso> lista = new ArrayList<>();
        // 1000 * 60 * 60 * 12 = 43,200,000 ms. For example, with now at 50,000,000 the cutoff is
        // 6,800,000.
        long fechaInicio = new Date().getTime() - (1000L * 60L * 60L * 12L);

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getReadableDatabase();
        // The comparison is strict, so a notice ending exactly at the cutoff is left out.
        Cursor cursor = sqdb.query("avisos", null, "fechaFin>" + fechaInicio,
                null, null, null, null);

        while (cursor.moveToNext()) {
            lista.add(new Aviso(cursor));
        }
        cursor.close();
        sqdb.close();
        sqh.close();

        return lista;
    }

    /** Avisos recientes marcados como fuera de zona ({@code dentroZona != 1}). */
    public ArrayList<Aviso> findRecentOutsideZone(Context context) {
        ArrayList<Aviso> lista = new ArrayList<>();
        long fechaInicio = new Date().getTime() - (1000L * 60L * 60L * 12L);

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getReadableDatabase();
        // Under SQL rules a NULL dentroZona makes != 1 unknown, so only rows holding a non-null
        // value other than 1 are returned.
        Cursor cursor = sqdb.query("avisos", null,
                "fechaFin>" + fechaInicio + " AND " + "dentroZona" + "!=1",
                null, null, null, null);

        while (cursor.moveToNext()) {
            lista.add(new Aviso(cursor));
        }
        cursor.close();
        sqdb.close();
        sqh.close();

        return lista;
    }

    /** Inserta un aviso nuevo. */
    public void save(Context context, Aviso aviso) {
        ContentValues nv = new ContentValues();
        // Booleans are stored as 0 or 1, matching the suscrito=1 and dentroZona!=1 style checks.
        int notificado = aviso.isNotificado() ? 1 : 0;
        int visualizado = aviso.isVisualizado() ? 1 : 0;
        int dentroZona = aviso.isDentroZona() ? 1 : 0;

        nv.put("centro", aviso.getCentro());
        nv.put("iden", aviso.getIden());
        // Dates are stored as epoch milliseconds, so fechaFin filters compare plain numbers.
        nv.put("fechaInicio", aviso.getFechaInicio().getTime());
        nv.put("fechaFin", aviso.getFechaFin().getTime());
        nv.put("fechaModificado", aviso.getFechaModificado().getTime());
        nv.put("titulo", aviso.getTitulo());
        nv.put("texto", aviso.getTexto());
        nv.put("textoFueraZona", aviso.getTextoFueraZona());
        nv.put("enlace", aviso.getEnlace());
        nv.put("latitud", aviso.getLatitud());
        nv.put("longitud", aviso.getLongitud());
        nv.put("radio", aviso.getRadio());
        nv.put("canalPublicacion", aviso.getChannel());
        nv.put("notificado", notificado);
        nv.put("visualizado", visualizado);
        nv.put("dentroZona", dentroZona);

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        // Inserts without looking for an existing centro and iden pair. Changes to an existing
        // notice go through updateDetails.
        sqdb.insert("avisos", null, nv);
        sqdb.close();
        sqh.close();
    }

    /**
     * Actualiza la bandera {@code dentroZona} de un aviso por centro e iden.
     *
     * <p>Si tras la actualización no queda ningún aviso reciente fuera de zona y
     * {@code MonitorizacionAvisosService} está en marcha, lo detiene.</p>
     */
    public void updateZone(Context context, Aviso aviso, int dentroZona) {
        ContentValues nv = new ContentValues();
        nv.put("dentroZona", dentroZona);

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        // Every row with this centro and iden pair gets the new flag.
        sqdb.update("avisos", nv,
                "centro=" + aviso.getCentro() + " AND iden=" + aviso.getIden(), null);
        sqdb.close();
        sqh.close();

        // The check runs after the database is closed. findRecentOutsideZone opens its own
        // connection and sees the value just written.
        Context appContext = context.getApplicationContext();
        // The service is stopped only when no recent notice remains outside the zone and isRunning
        // reports true. Otherwise it is left as it is.
        if (findRecentOutsideZone(appContext).isEmpty()
                && MonitorizacionAvisosService.Companion.isRunning()) {
            context.getApplicationContext()
                    .stopService(new Intent(context.getApplicationContext(),
                            MonitorizacionAvisosService.class));
        }
    }

    /** Marca como notificado (o no) un aviso concreto (por centro e iden). */
    public void markNotified(Context context, Aviso aviso, int notificado) {
        ContentValues nv = new ContentValues();
        nv.put("notificado", notificado);

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        // Here centro and iden are bound as string arguments. The other updates write them
        // directly into the where clause.
        sqdb.update("avisos", nv, "centro=? AND iden=?",
                new String[]{String.valueOf(aviso.getCentro()), String.valueOf(aviso.getIden())});
        sqdb.close();
        sqh.close();
    }

    /** Marca como visualizado un aviso concreto (por centro e iden). */
    public void markViewed(Context context, Aviso aviso) {
        ContentValues nv = new ContentValues();
        nv.put("visualizado", 1);

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        sqdb.update("avisos", nv,
                "centro=" + aviso.getCentro() + " AND iden=" + aviso.getIden(), null);
        sqdb.close();
        sqh.close();
    }

    /** Actualiza los campos mutables de un aviso por centro e iden. */
    public void updateDetails(Context context, Aviso aviso) {
        // centro, iden, canalPublicacion and the notificado, visualizado and dentroZona flags are
        // not written, so they keep their stored values.
        ContentValues nv = new ContentValues();
        nv.put("fechaInicio", aviso.getFechaInicio().getTime());
        nv.put("fechaFin", aviso.getFechaFin().getTime());
        nv.put("fechaModificado", aviso.getFechaModificado().getTime());
        nv.put("titulo", aviso.getTitulo());
        nv.put("texto", aviso.getTexto());
        nv.put("textoFueraZona", aviso.getTextoFueraZona());
        nv.put("enlace", aviso.getEnlace());
        nv.put("latitud", aviso.getLatitud());
        nv.put("longitud", aviso.getLongitud());
        nv.put("radio", aviso.getRadio());

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        // The match uses the centro and iden already stored, so this method cannot move a notice
        // to another centro or iden.
        sqdb.update("avisos", nv,
                "centro=" + aviso.getCentro() + " AND iden=" + aviso.getIden(), null);
        sqdb.close();
        sqh.close();
    }
}
