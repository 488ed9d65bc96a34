/*
 * Presents a country picker as a RecyclerView list and persists the choice. Display names and
 * their keys come from two parallel string-array resources, matched by index. The selected key is
 * read from and written to EncryptedPrefs under paisSeleccionado. Binding marks the row whose key
 * equals the stored key, and a tap saves the new key and redraws the old and new rows.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.my112.R;

import app.alerts.db.EncryptedPrefs;

import kotlin.jvm.internal.Intrinsics;

public final class CountryAdapter extends RecyclerView.Adapter {
   /**
    * Caches the title, the selected-state icon and the divider of one country row.
    */
   public static final class CountryViewHolder extends RecyclerView.ViewHolder {
      private View divider;
      private ImageView selectedIcon;
      private TextView titleView;

      public CountryViewHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         View view = itemView.findViewById(R.id.tv_adapter_pais_titulo);
         Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_pais_titulo");
         this.titleView = (TextView)view;
         view = itemView.findViewById(R.id.iv_adapter_pais_seleccionado);
         Intrinsics.checkNotNullExpressionValue(view, "itemView.iv_adapter_pais_seleccionado");
         this.selectedIcon = (ImageView)view;
         view = itemView.findViewById(R.id.div_adapter_pais);
         Intrinsics.checkNotNullExpressionValue(view, "itemView.div_adapter_pais");
         this.divider = view;
      }

      public final View getDivider() {
         return this.divider;
      }

      public final ImageView getSelectedIcon() {
         return this.selectedIcon;
      }

      public final TextView getTitleView() {
         return this.titleView;
      }

      /**
       * Registers the listener on the whole row, so tapping anywhere in it selects the country.
       */
      public final void setOnItemClickListener(View.OnClickListener listener) {
         Intrinsics.checkNotNullParameter(listener, "listener");
         this.itemView.setOnClickListener(listener);
      }
   }

   private Context context;
   private String[] countries;
   /**
    * Must have the same order and length as countries: index i in one array names the same entry
    * as index i in the other.
    */
   private String[] countryKeys;
   private String selectedCountry;
   /**
    * Index of the row last bound or tapped as selected; a tap uses it to find which row to clear.
    */
   private int selectedPosition;

   public CountryAdapter(Context context) {
      super();
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      this.countries = context.getResources().getStringArray(R.array.paises);
      this.countryKeys = this.context.getResources().getStringArray(R.array.key_paises);
      // Falls back to the key espana when nothing has been saved yet.
      this.selectedCountry = EncryptedPrefs.instance.getString(this.context, "paisSeleccionado", "espana");
   }

   @Override
   public int getItemCount() {
      String[] countries = this.countries;
      Intrinsics.checkNotNull(countries);
      return countries.length;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindCountry((CountryViewHolder) holder, position);
   }

   public void bindCountry(CountryViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      final String[] countries = this.countries;
      Intrinsics.checkNotNull(countries);
      final String title = countries[position];
      holder.getTitleView().setText(title);
      final String selected = this.selectedCountry;
      final String[] keys = this.countryKeys;
      Intrinsics.checkNotNull(keys);
      // A row counts as selected when its key, not its displayed title, equals the stored key.
      // Binding that row records its index in selectedPosition.
      if (Intrinsics.areEqual(selected, keys[position])) {
         this.selectedPosition = position;
         holder.getSelectedIcon().setVisibility(View.VISIBLE);
         // The content description appends the selected or not-selected string, so screen readers
         // announce the state the icon shows visually.
         holder.getTitleView().setContentDescription(title + ". " + this.context.getString(R.string.seleccionado));
      } else {
         holder.getSelectedIcon().setVisibility(View.GONE);
         holder.getTitleView().setContentDescription(title + ". " + this.context.getString(R.string.no_seleccionado));
      }

      // The first row hides its divider; every later row shows it.
      if (position == 0) {
         holder.getDivider().setVisibility(View.GONE);
      } else {
         holder.getDivider().setVisibility(View.VISIBLE);
      }

      holder.setOnItemClickListener(view -> handleItemClick(this, position, view));
   }

   private static final void handleItemClick(CountryAdapter adapter, int position, View view) {
      Intrinsics.checkNotNullParameter(adapter, "this$0");
      // For example, with the row at index 2 selected and a tap on index 5, key 5 is saved and row
      // 2 is redrawn. Row 2 rebinds with its key no longer matching, so its icon hides; then row 5
      // is redrawn with the icon shown.
      String key = adapter.context.getResources().getStringArray(R.array.key_paises)[position];
      Intrinsics.checkNotNullExpressionValue(key, "context.resources.getStr\u2026ray.key_paises)[position]");
      adapter.selectedCountry = key;
      EncryptedPrefs.instance.putString(adapter.context, "paisSeleccionado", key);
      // Refresh the previously selected row and the new one
      adapter.notifyItemChanged(adapter.selectedPosition);
      adapter.selectedPosition = position;
      adapter.notifyItemChanged(position);
   }

   @Override
   public CountryAdapter.CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pais, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return new CountryAdapter.CountryViewHolder(view);
   }

}
