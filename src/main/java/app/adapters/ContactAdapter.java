/*
 * Lists saved contacts in a RecyclerView and lets the user delete them. Each row shows a contact's
 * name and phone number. Its delete button removes the contact from the in-memory list and from
 * ContactStore by id, refreshes the list, then calls the owning activity's actualizarVisibilidad.
 * The adapter and the activity share the list passed to the constructor.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.my112.ContactosAvisoActivity;
import com.lordalin.my112.R;

import app.alerts.db.ContactStore;

import java.util.ArrayList;

import app.chat.Contact;

import kotlin.jvm.internal.Intrinsics;

public final class ContactAdapter extends RecyclerView.Adapter {
   /**
    * Typed as the concrete activity rather than a plain Context, because deletion needs both a
    * Context for ContactStore and the activity's actualizarVisibilidad.
    */
   private ContactosAvisoActivity activity;
   private ArrayList<Contact> contacts;

   public ContactAdapter(ContactosAvisoActivity context, ArrayList<Contact> listaContactos) {
      super();
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(listaContactos, "listaContactos");
      this.activity = context;
      this.contacts = listaContactos;
   }

   /**
    * Returns the live list, not a copy, so callers see deletions made by this adapter.
    */
   public final ArrayList<Contact> getContacts() {
      return this.contacts;
   }

   @Override
   public int getItemCount() {
      return this.contacts.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindContact((ContactViewHolder) holder, position);
   }

   public void bindContact(ContactViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      Contact contact = this.contacts.get(position);
      Intrinsics.checkNotNullExpressionValue(contact, "listaContactos[position]");
      holder.getNameView().setText(contact.getNombre());
      holder.getNumberView().setText(contact.getNumeroTelefono());
      // The listener captures the Contact object rather than the position, so it removes the entry
      // this row showed even after earlier rows were deleted and positions shifted.
      holder.getDeleteButton().setOnClickListener(view -> handleDeleteClick(this, contact, view));
   }

   /**
    * The contact leaves the list before notifyDataSetChanged, so the redraw no longer includes it.
    * actualizarVisibilidad runs last, after both the list and the store are updated.
    * ArrayList.remove drops only the first element equal to the contact.
    */
   private static final void handleDeleteClick(ContactAdapter adapter, Contact contact, View view) {
      Intrinsics.checkNotNullParameter(adapter, "this$0");
      Intrinsics.checkNotNullParameter(contact, "$contacto");
      adapter.getContacts().remove(contact);
      ContactStore store = ContactStore.INSTANCE;
      Context context = adapter.activity;
      store.deleteContactById(context, contact.getId());
      adapter.notifyDataSetChanged();
      adapter.activity.actualizarVisibilidad();
   }

   @Override
   public ContactAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contacto, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      // The holder is built without a context because binding here needs only the text views and
      // the button.
      return new ContactAdapter.ContactViewHolder(view);
   }

   public final void setContacts(ArrayList<Contact> contacts) {
      Intrinsics.checkNotNullParameter(contacts, "<set-?>");
      this.contacts = contacts;
   }

   /**
    * Caches the name and number text views and the delete button, so bindContact can fill them
    * without repeated lookups.
    */
   public static final class ContactViewHolder extends RecyclerView.ViewHolder {
      private TextView nameView;
      private TextView numberView;
      private ImageButton deleteButton;

      public ContactViewHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         View view = itemView.findViewById(R.id.tv_adapter_contacto_nombre);
         Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_contacto_nombre");
         this.nameView = (TextView)view;
         view = itemView.findViewById(R.id.tv_adapter_contacto_numero);
         Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_contacto_numero");
         this.numberView = (TextView)view;
         view = itemView.findViewById(R.id.ib_adapter_contacto_borrar);
         Intrinsics.checkNotNullExpressionValue(view, "itemView.ib_adapter_contacto_borrar");
         this.deleteButton = (ImageButton)view;
      }

      public final ImageButton getDeleteButton() {
         return this.deleteButton;
      }

      public final TextView getNameView() {
         return this.nameView;
      }

      public final TextView getNumberView() {
         return this.numberView;
      }
   }

}
