/*
 * Shows the chat's participants in a RecyclerView, one row each with name, role and status text.
 * onCreateViewHolder inflates the row and caches its views in the holder. onBindViewHolder passes
 * the participant at that position to the holder's bind, which also picks the row background by
 * comparing the name.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.my112.R;

import java.util.ArrayList;

import app.chat.UserInfo;

import kotlin.jvm.internal.Intrinsics;

public final class ChatParticipantAdapter extends RecyclerView.Adapter {
    /**
     * Caches the row container, used for its background, and the three text views it fills.
     */
    public static final class ChatParticipantViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private ConstraintLayout layout;
        private TextView nameView;
        private TextView roleView;
        private TextView stateView;

        /**
         * Throws during construction if the inflated row lacks any of the four ids, since each
         * lookup is checked for null.
         */
        public ChatParticipantViewHolder(Context context, View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.context = context;
            View view = itemView.findViewById(R.id.cl_adapter_participante_chat);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.cl_adapter_participante_chat");
            this.layout = (ConstraintLayout) view;
            view = itemView.findViewById(R.id.tv_adapter_participante_chat_nombre);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_participante_chat_nombre");
            this.nameView = (TextView) view;
            view = itemView.findViewById(R.id.tv_adapter_participante_chat_rol);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_participante_chat_rol");
            this.roleView = (TextView) view;
            view = itemView.findViewById(R.id.tv_adapter_participante_chat_estado);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_participante_chat_estado");
            this.stateView = (TextView) view;
        }

        public final void bind(UserInfo usuario) {
            Intrinsics.checkNotNullParameter(usuario, "usuario");
            this.nameView.setText(usuario.getName());
            this.roleView.setText(usuario.getRole());
            this.stateView.setText(usuario.getStatus());
            // The local user's own entry is styled like a sent message
            if (Intrinsics.areEqual(usuario.getName(), "Tú")) {
                this.layout.setBackground(this.context.getResources().getDrawable(R.drawable.background_mensaje_enviado));
            } else {
                this.layout.setBackground(this.context.getResources().getDrawable(R.drawable.background_mensaje_recibido));
            }

        }
    }

    private Context context;
    /**
     * Kept by reference, so the caller's list and this adapter see the same participants.
     */
    private ArrayList<UserInfo> participants;

    public ChatParticipantAdapter(Context context, ArrayList<UserInfo> listaUsuarios) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listaUsuarios, "listaUsuarios");
        this.context = context;
        this.participants = listaUsuarios;
    }

    @Override
    public int getItemCount() {
        return this.participants.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder creating only ChatParticipantViewHolder rows.
        bindParticipant((ChatParticipantViewHolder) holder, position);
    }

    public void bindParticipant(ChatParticipantViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Throws IndexOutOfBoundsException if the position is past the end of the list.
        UserInfo item = this.participants.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "listaUsuarios[position]");
        holder.bind(item);
    }

    @Override
    public ChatParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat_participante, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        // Passes the adapter's context, which bind uses to load the background drawables.
        return new ChatParticipantViewHolder(this.context, view);
    }

    /**
     * Replaces the list reference without notifying; the RecyclerView shows the new list only
     * after a notify call.
     */
    public final void setParticipants(ArrayList<UserInfo> participants) {
        Intrinsics.checkNotNullParameter(participants, "<set-?>");
        this.participants = participants;
    }
}
