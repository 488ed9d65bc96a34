package app.alerts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import crypto.Crypter;
import database.DatabaseHelper;
import app.chat.Contact;

import java.util.ArrayList;

/**
 * Acceso a la tabla {@code contactos_aviso}.
 *
 * <p>Los contactos se guardan cifrados; este repositorio se encarga de
 * cifrar al insertar y descifrar al leer.</p>
 */
public final class ContactStore {

    /**
     * Single shared instance with no state of its own.
     */
    public static final ContactStore INSTANCE = new ContactStore();

    private ContactStore() {
    }

    /** Borra un contacto por su id de BBDD. */
    public void deleteContactById(Context context, int idContacto) {
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        // The work is delegated so that code already holding an open database can call deleteById
        // directly.
        deleteById(sqdb, idContacto);
        sqdb.close();
        sqh.close();
    }

    /** Borra un contacto por su id sobre una BBDD ya abierta. */
    public void deleteById(SQLiteDatabase sqdb, int idContacto) {
        // Deleting an id with no row is a no-op.
        sqdb.delete("contactos_aviso", "id=" + idContacto, null);
    }

    /** Comprueba si ya existe un contacto con el mismo nombre y número de teléfono. */
    public boolean contactExists(Context context, Contact contacto) {
        boolean existe = false;
        // The lookup compares ciphertext. It can only match if encrypt yields the same output for
        // the same input and key each time.
        Crypter crypt = new Crypter();

        String nombreCifrado = crypt.encrypt(contacto.getNombre(), "CRYPTO_KEY_PLACEHOLDER", "KEY_VERSION_PLACEHOLDER");
        // Line breaks are stripped exactly as in insertRow. Both places must change together, or
        // stored and searched values stop matching.
        nombreCifrado = nombreCifrado.replace("\n", "");
        nombreCifrado = nombreCifrado.replace("\r", "");

        String numCifrado = crypt.encrypt(contacto.getNumeroTelefono(), "CRYPTO_KEY_PLACEHOLDER", "KEY_VERSION_PLACEHOLDER");
        numCifrado = numCifrado.replace("\n", "");
        numCifrado = numCifrado.replace("\r", "");

        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getReadableDatabase();

        String[] proyeccion = {"id", "nombre", "numeroTelefono"};
        Cursor cursor = sqdb.query("contactos_aviso", proyeccion,
                "nombre=? AND numeroTelefono=?", new String[]{nombreCifrado, numCifrado},
                null, null, null);

        if (cursor.moveToNext()) {
            existe = true;
        }

        cursor.close();
        sqdb.close();
        sqh.close();

        return existe;
    }

    /** Recupera todos los contactos de avisos, con nombre y número descifrados. */
    public ArrayList<Contact> getAll(Context context) {
        ArrayList<Contact> lista;
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getReadableDatabase();
        lista = readAllDecrypted(sqdb);
        sqdb.close();
        sqh.close();

        return lista;
    }

    /**
     * Lee todos los contactos descifrados de una BBDD ya abierta. El número solo
     * se descifra si el nombre cifrado no está vacío.
     */
    public ArrayList<Contact> readAllDecrypted(SQLiteDatabase sqdb) {
        ArrayList<Contact> lista = new ArrayList<>();
        Crypter crypt = new Crypter();

        String[] proyeccion = {"id", "nombre", "numeroTelefono"};
        Cursor cursor = sqdb.query("contactos_aviso", proyeccion, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String colCifrada = cursor.getString(1);
            String numTelefonoCifrado = cursor.getString(2);

            String colPlano = "";
            String numTelefono = "";

            // Only an empty stored name skips decryption. The number uses the same name check, so
            // a row with an empty name yields an empty name and an empty number.
            if (!(colCifrada == null ? "" == null : colCifrada.equals(""))) {
                colPlano = crypt.decrypt(colCifrada, "CRYPTO_KEY_PLACEHOLDER", "KEY_VERSION_PLACEHOLDER");
                // Line breaks are also removed from the decrypted text, matching what is done
                // before storing.
                colPlano = colPlano.replace("\n", "");
                colPlano = colPlano.replace("\r", "");
            }
            if (!(colCifrada == null ? "" == null : colCifrada.equals(""))) {
                numTelefono = crypt.decrypt(numTelefonoCifrado, "CRYPTO_KEY_PLACEHOLDER", "KEY_VERSION_PLACEHOLDER");
                numTelefono = numTelefono.replace("\n", "");
                numTelefono = numTelefono.replace("\r", "");
            }

            lista.add(new Contact(id, colPlano, numTelefono));
        }
        cursor.close();

        return lista;
    }

    /** Lee todos los contactos sin descifrar de una BBDD ya abierta. */
    public ArrayList<Contact> readAllRaw(SQLiteDatabase sqdb) {
        ArrayList<Contact> lista = new ArrayList<>();
        String[] proyeccion = {"id", "nombre", "numeroTelefono"};
        Cursor cursor = sqdb.query("contactos_aviso", proyeccion, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String colCifrada = cursor.getString(1);
            String numTelefonoCifrado = cursor.getString(2);
            // The Contact carries ciphertext in its name and number fields. Callers must not treat
            // these as readable values.
            lista.add(new Contact(id, colCifrada, numTelefonoCifrado));
        }
        cursor.close();

        return lista;
    }

    /**
     * Inserta un contacto cifrado y devuelve el id asignado por SQLite.
     */
    public int insert(Context context, Contact contacto) {
        int id;
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        id = insertRow(sqdb, contacto);
        sqdb.close();
        sqh.close();

        return id;
    }

    /**
     * Inserta un contacto cifrado sobre una BBDD ya abierta.
     */
    public int insertRow(SQLiteDatabase sqdb, Contact contacto) {
        Crypter crypt = new Crypter();
        String nombreCifrado = crypt.encrypt(contacto.getNombre(), "CRYPTO_KEY_PLACEHOLDER", "KEY_VERSION_PLACEHOLDER");
        nombreCifrado = nombreCifrado.replace("\n", "");
        nombreCifrado = nombreCifrado.replace("\r", "");

        String numCifrado = crypt.encrypt(contacto.getNumeroTelefono(), "CRYPTO_KEY_PLACEHOLDER", "KEY_VERSION_PLACEHOLDER");
        numCifrado = numCifrado.replace("\n", "");
        numCifrado = numCifrado.replace("\r", "");

        ContentValues nv = new ContentValues();
        nv.put("nombre", nombreCifrado);
        nv.put("numeroTelefono", numCifrado);

        // insert returns the new row id, or -1 on error. The cast keeps -1 and any id below 2^31.
        return (int) sqdb.insert("contactos_aviso", null, nv);
    }
}
