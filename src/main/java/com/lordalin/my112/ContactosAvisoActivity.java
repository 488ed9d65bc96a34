/*
 * Manages the list of contacts to warn. onCreate loads the stored contacts from ContactStore into
 * the adapter and binds the RecyclerView. aniadirContacto opens the system phone picker; its
 * result comes back in onActivityResult, where procesarContacto reads the name and number.
 * Incomplete contacts and duplicates are rejected; others are inserted and added to the list.
 * actualizarVisibilidad then switches between the list and the empty message.
 */
package com.lordalin.my112;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactAdapter;
import app.alerts.db.ContactStore;
import app.chat.Contact;
import app.dialogs.MessageDialog;
import app.dialogs.SmsMessageDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ContactosAvisoActivity extends BaseActivity {

    /**
     * Request code 11 ties the picker launched by aniadirContacto to its result in
     * onActivityResult.
     */
    private final int codigoPeticion = 11;
    public Map vistas = new LinkedHashMap();
    /**
     * Starts with an empty list; configurarLista replaces it with the stored contacts.
     */
    private ContactAdapter adaptador = new ContactAdapter(this, new ArrayList());

    /**
     * A null uri does nothing, and a null cursor shows the error dialog. Only the first row is
     * read. When the name or number is missing it shows the error; when ContactStore already has
     * the contact it shows the duplicate warning; otherwise it stores the contact and appends it
     * to the adapter.
     */
    private final void procesarContacto(Uri uri) {
        if (uri != null) {
            String[] strArr = {"display_name", "data1"};
            Cursor cursor = getContentResolver().query(uri, strArr, null, null, null);
            if (cursor == null) {
                mostrarErrorContacto();
                return;
            }
            if (cursor.moveToFirst()) {
                String extraerNombre = extraerNombre(cursor);
                String extraerTelefono = extraerTelefono(cursor);
                // A number formatNumber cannot read (an empty one too) comes back null: no number.
                if (Intrinsics.areEqual(extraerNombre, "") || extraerTelefono == null || Intrinsics.areEqual(extraerTelefono, "")) {
                    mostrarErrorContacto();
                } else {
                    Contact contact = new Contact(extraerNombre, extraerTelefono);
                    ContactStore contactStore = ContactStore.INSTANCE;
                    if (contactStore.contactExists(this, contact)) {
                        String string = getString(com.lordalin.my112.R.string.atencion);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.atencion)");
                        String string2 = getString(com.lordalin.my112.R.string.contacto_existe);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.contacto_existe)");
                        new MessageDialog(this, string, string2).show();
                    } else {
                        // The id returned by the insert is kept on the contact, so the list item
                        // matches its stored row.
                        contact.setId(contactStore.insert(this, contact));
                        this.adaptador.getContacts().add(contact);
                        this.adaptador.notifyDataSetChanged();
                    }
                }
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    }

    /**
     * Loads the stored contacts, refreshes the adapter, binds it with a vertical
     * LinearLayoutManager, then sets which views are visible for the loaded count.
     */
    private final void configurarLista() {
        this.adaptador.setContacts(ContactStore.INSTANCE.getAll(this));
        this.adaptador.notifyDataSetChanged();
        ((RecyclerView) obtenerVista(com.lordalin.my112.R.id.rv_contactos_aviso)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) obtenerVista(com.lordalin.my112.R.id.rv_contactos_aviso)).setAdapter(this.adaptador);
        actualizarVisibilidad();
    }

    private final void mostrarErrorContacto() {
        String string = getString(com.lordalin.my112.R.string.atencion);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.atencion)");
        String string2 = getString(com.lordalin.my112.R.string.error_obtener_contacto);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.error_obtener_contacto)");
        new MessageDialog(this, string, string2).show();
    }

    /**
     * When the display_name column is not present it returns "", which procesarContacto treats as
     * a missing name.
     */
    private final String extraerNombre(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("display_name");
        return columnIndex == -1 ? "" : cursor.getString(columnIndex);
    }

    /**
     * Formats the raw number for the device's default country, for example region ES. formatNumber
     * can return null, and procesarContacto rejects that.
     */
    private final String extraerTelefono(Cursor cursor) {
        String string = cursor.getString(cursor.getColumnIndex("data1"));
        Intrinsics.checkNotNullExpressionValue(string, "cursor.getString(columnNumber)");
        return PhoneNumberUtils.formatNumber(string, Locale.getDefault().getCountry());
    }

    /**
     * The phone_v2 type limits the picker to phone-number rows, so the returned uri carries the
     * "data1" number column that procesarContacto reads.
     */
    public final void aniadirContacto(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, this.codigoPeticion);
    }

    /**
     * Opens the SMS dialog with empty starting text.
     */
    public final void enviarSMS(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        new SmsMessageDialog(this, "").show();
    }

    @Override
    public View obtenerVista(int i) {
        Map map = this.vistas;
        View view = (View) map.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById == null) {
                return null;
            }
            map.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick is ignored.
        if (requestCode == this.codigoPeticion && resultCode == RESULT_OK) {
            // Visibility is refreshed after processing, so adding the first contact reveals the
            // list and the SMS button.
            Uri data = intent != null ? intent.getData() : null;
            procesarContacto(data);
            actualizarVisibilidad();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lordalin.my112.R.layout.activity_contactos_aviso);
        configurarToolbarSegunIntent();
        configurarLista();
    }

    /**
     * With no contacts, shows the empty message, hides the list and makes the SMS button INVISIBLE,
     * keeping its space. Otherwise the reverse.
     */
    public final void actualizarVisibilidad() {
        if (this.adaptador.getContacts().isEmpty()) {
            ((TextView) obtenerVista(com.lordalin.my112.R.id.tv_contactos_sin_contactos)).setVisibility(View.VISIBLE);
            ((RecyclerView) obtenerVista(com.lordalin.my112.R.id.rv_contactos_aviso)).setVisibility(View.GONE);
            ((Button) obtenerVista(com.lordalin.my112.R.id.b_enviar_sms)).setVisibility(View.INVISIBLE);
            return;
        }
        ((TextView) obtenerVista(com.lordalin.my112.R.id.tv_contactos_sin_contactos)).setVisibility(View.GONE);
        ((RecyclerView) obtenerVista(com.lordalin.my112.R.id.rv_contactos_aviso)).setVisibility(View.VISIBLE);
        ((Button) obtenerVista(com.lordalin.my112.R.id.b_enviar_sms)).setVisibility(View.VISIBLE);
    }
}
