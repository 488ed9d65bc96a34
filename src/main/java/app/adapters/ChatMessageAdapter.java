/*
 * Renders a list of chat messages in a RecyclerView, one bubble per message. onCreateViewHolder
 * inflates the row layout, and the holder looks up all its child views once. onBindViewHolder then
 * hands the message at that position and the shared reply callback to the holder's bind. bind
 * styles the bubble by sender role and fills the sender header, the quoted reply, and the text
 * with its time. The adapter keeps a reference to the caller's list, so the list and the adapter
 * share state.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.my112.R;

import app.messaging.Sender;

import callbacks.MessageCallback;

import app.chat.ChatMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class ChatMessageAdapter extends RecyclerView.Adapter {
    /**
     * Holds the views of one message row, so each bind only sets values and never searches the
     * view tree again.
     */
    public static final class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private ConstraintLayout messageLayout;
        private ConstraintLayout chatLayout;
        private ConstraintLayout senderLayout;
        private ImageView avatarView;
        private TextView senderNameView;
        private ImageButton replyButton;
        private ConstraintLayout replyLayout;
        private TextView replyNameView;
        private TextView replyMessageView;
        private TextView messageView;
        private TextView timeView;
        private TextView fakeMessageView;
        private TextView fakeSenderNameView;
        private ImageButton statusButton;

        /**
         * Each findViewById result is checked with Intrinsics, so a layout that lacks one of these
         * ids throws here at construction rather than failing later during binding.
         */
        public ChatMessageViewHolder(Context context, View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.context = context;
            View view = itemView.findViewById(R.id.cl_adapter_mensaje);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.cl_adapter_mensaje");
            this.messageLayout = (ConstraintLayout) view;
            view = itemView.findViewById(R.id.cl_adapter_mensaje_chat);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.cl_adapter_mensaje_chat");
            this.chatLayout = (ConstraintLayout) view;
            view = itemView.findViewById(R.id.cl_adapter_mensaje_chat_remitente);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.cl_adapter_mensaje_chat_remitente");
            this.senderLayout = (ConstraintLayout) view;
            view = itemView.findViewById(R.id.iv_adapter_mensaje_chat_avatar);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.iv_adapter_mensaje_chat_avatar");
            this.avatarView = (ImageView) view;
            view = itemView.findViewById(R.id.tv_adapter_mensaje_chat_nombre);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_mensaje_chat_nombre");
            this.senderNameView = (TextView) view;
            view = itemView.findViewById(R.id.ib_adapter_mensaje_chat_replicar);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.ib_adapter_mensaje_chat_replicar");
            this.replyButton = (ImageButton) view;
            view = itemView.findViewById(R.id.cl_adapter_mensaje_chat_replica);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.cl_adapter_mensaje_chat_replica");
            this.replyLayout = (ConstraintLayout) view;
            view = itemView.findViewById(R.id.tv_adapter_mensaje_chat_replica_nombre);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_mensaje_chat_replica_nombre");
            this.replyNameView = (TextView) view;
            view = itemView.findViewById(R.id.tv_adapter_mensaje_chat_replica_mensaje);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_mensaje_chat_replica_mensaje");
            this.replyMessageView = (TextView) view;
            view = itemView.findViewById(R.id.tv_adapter_mensaje_chat_mensaje);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_mensaje_chat_mensaje");
            this.messageView = (TextView) view;
            view = itemView.findViewById(R.id.tv_adapter_mensaje_chat_hora);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_mensaje_chat_hora");
            this.timeView = (TextView) view;
            view = itemView.findViewById(R.id.tv_adapter_mensaje_chat_mensaje_replica_falso);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_mens\u2026hat_mensaje_replica_falso");
            this.fakeMessageView = (TextView) view;
            view = itemView.findViewById(R.id.tv_adapter_mensaje_chat_remitente_nombre_falso);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tv_adapter_mens\u2026at_remitente_nombre_falso");
            this.fakeSenderNameView = (TextView) view;
            view = itemView.findViewById(R.id.ib_adapter_mensaje_chat_estado_mensaje);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.ib_adapter_mensaje_chat_estado_mensaje");
            this.statusButton = (ImageButton) view;
        }

        /**
         * Messages whose role is CALLER get the sent background, a visible status button and a
         * horizontal bias of 1.0, which pushes the bubble to the end of the row. Every other role
         * gets the received background, no status button and a bias of 0.0, the start of the row.
         */
        private final void applyBubbleStyle(ChatMessage message) {
            float alignment = 0.0F;
            if (message.getRole() == Sender.Role.CALLER) {
                this.chatLayout.setBackground(this.context.getResources().getDrawable(R.drawable.background_mensaje_enviado));
                this.statusButton.setVisibility(View.VISIBLE);
                alignment = 1.0F;
            } else {
                this.chatLayout.setBackground(this.context.getResources().getDrawable(R.drawable.background_mensaje_recibido));
                this.statusButton.setVisibility(View.GONE);
            }

            // Place the bubble inside the row depending on who sent the message
            ConstraintSet constraintSet = new ConstraintSet();
            // Cloning copies the constraints the row already has, so only the bubble's bias
            // changes when the set is applied back.
            constraintSet.clone(this.messageLayout);
            constraintSet.setHorizontalBias(this.chatLayout.getId(), alignment);
            constraintSet.applyTo(this.messageLayout);
        }

        /**
         * Besides the time, this also sets the message text. The timestamp is read as epoch
         * milliseconds in the device's default time zone and printed as a zero-padded 24-hour
         * HH:mm. For example, 9:05 in the evening shows as 21:05 and 7:03 in the morning as 07:03.
         */
        private final void bindTime(ChatMessage message) {
            Calendar calendar = Calendar.getInstance();
            Intrinsics.checkNotNullExpressionValue(calendar, "getInstance()");
            calendar.setTimeInMillis(message.getTimestamp());
            this.messageView.setText(message.getText());
            TextView timeView = this.timeView;
            String time = String.format(Locale.getDefault(), "%02d:%02d", Arrays.copyOf(new Object[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)}, 2));
            Intrinsics.checkNotNullExpressionValue(time, "format(locale, format, *args)");
            timeView.setText(time);
        }

        /**
         * Only messages whose role is not CALLER show the sender header with the name, and only
         * for them is the reply button wired to the callback. The caller's own messages hide the
         * header and clear the name.
         */
        private final void bindSender(ChatMessage message, MessageCallback callback) {
            if (message.getRole() == Sender.Role.CALLER) {
                this.senderLayout.setVisibility(View.GONE);
                this.senderNameView.setText("");
            } else {
                this.senderLayout.setVisibility(View.VISIBLE);
                this.senderNameView.setText(message.getSenderName());
                this.replyButton.setOnClickListener(view -> handleReplyClick(callback, message, view));
            }

            // fakeSenderNameView receives the sender name in both branches, whether or not the
            // header is shown.
            this.fakeSenderNameView.setText(message.getSenderName());
        }

        /**
         * Passes the bound message, not a position, to onReply, so the callback gets the message
         * this row showed when the listener was set.
         */
        private static final void handleReplyClick(MessageCallback callback, ChatMessage message, View view) {
            Intrinsics.checkNotNullParameter(callback, "$callback");
            Intrinsics.checkNotNullParameter(message, "$mensaje");
            callback.onReply(message);
        }

        /**
         * An empty reference string marks a message that quotes nothing, and that hides the quote
         * block. Any other value shows the quoted sender name and text. fakeMessageView gets the
         * reply text in both cases.
         */
        private final void bindReply(ChatMessage message) {
            if (Intrinsics.areEqual(message.getReference(), "")) {
                this.replyLayout.setVisibility(View.GONE);
            } else {
                this.replyNameView.setText(message.getReplySenderName());
                this.replyMessageView.setText(message.getReplyText());
                this.replyLayout.setVisibility(View.VISIBLE);
            }

            this.fakeMessageView.setText(message.getReplyText());
        }

        /**
         * Runs four steps in a fixed order: bubble style and alignment, sender header, quoted
         * reply, then message text and time. Both arguments must be non-null, or Intrinsics throws
         * before any view is touched.
         */
        public final void bind(ChatMessage message, MessageCallback callback) {
            Intrinsics.checkNotNullParameter(message, "mensaje");
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.applyBubbleStyle(message);
            this.bindSender(message, callback);
            this.bindReply(message);
            this.bindTime(message);
        }
    }

    private Context context;
    /**
     * This is the same list object the caller passed in or set later. Additions or removals the
     * caller makes show up here once the RecyclerView is notified.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * One callback is shared by every holder and passed on each bind, so it receives replies from
     * all rows.
     */
    private MessageCallback callback;

    public ChatMessageAdapter(Context context, ArrayList<ChatMessage> listaMensajes, MessageCallback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listaMensajes, "listaMensajes");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.context = context;
        this.messages = listaMensajes;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder creating only ChatMessageViewHolder instances.
        bindMessage((ChatMessageViewHolder) holder, position);
    }

    public void bindMessage(ChatMessageViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // A position outside the list makes ArrayList.get throw IndexOutOfBoundsException.
        ChatMessage item = this.messages.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "listaMensajes[position]");
        holder.bind(item, this.callback);
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the row's layout parameters resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat_mensaje, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        // The holder gets the adapter's context, which it uses to load the bubble backgrounds,
        // rather than the parent's.
        return new ChatMessageViewHolder(this.context, view);
    }

    /**
     * Only swaps the list reference; nothing is redrawn until a notify method is called on the
     * adapter.
     */
    public final void setMessages(ArrayList<ChatMessage> messages) {
        Intrinsics.checkNotNullParameter(messages, "<set-?>");
        this.messages = messages;
    }
}
