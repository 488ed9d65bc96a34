/*
 * Shows the current Bravora session's chat messages and sends typed text, either plain or as a
 * reply to a chosen message. onStart binds to BravoraService. onServiceConnected registers the
 * fragment as callback type 1, takes the service's roomManager as the session and loads that
 * session's messages from ChatMessageStore. A send goes through the service, and onMessageSent
 * reloads the list from the store and scrolls to the end, so what is shown comes from the store
 * and not from local edits. The reply state is held in replyMessage and in the preview views:
 * onReply fills both, and sendMessage or cancelReply clears both.
 */
package app.advice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lordalin.my112.R
import com.lordalin.my112.services.BravoraService
import app.adapters.ChatMessageAdapter
import app.alerts.db.AppLogger.INSTANCE as AppLogger
import app.alerts.db.ChatMessageStore.INSTANCE as ChatMessageStore
import app.chat.ChatMessage
import app.chat.BravoraSession
import app.messaging.Sender
import listeners.ChatCallbacks
import callbacks.MessageCallback
import bravora.websocket.BravoraWebSocketClient
import java.util.ArrayList
import java.util.Calendar

/**
 * Chat screen for the current Bravora session. It is bound to BravoraService from onStart to onStop.
 * It lists stored messages, and an incoming message becomes the reply target instead of being
 * appended.
 */
class ChatMessagesFragment : Fragment(), MessageCallback, ChatCallbacks {

    /**
     * Stays null until onServiceConnected, and every use of it is null-safe, so sends and callback
     * changes made before binding do nothing.
     */
    var service: BravoraService? = null
    // Callback type this fragment registers with the service
    val fragmentType = 1

    private var session: BravoraSession? = null
    private var rootView: View? = null
    private var messagesAdapter: ChatMessageAdapter? = null
    /**
     * Target of the next send, or null for a plain message. Its id, sender name and text are
     * copied into the outgoing message, with empty strings when it is null.
     */
    private var replyMessage: ChatMessage? = null
    private var serviceIntent: Intent? = null
    /**
     * Each reload replaces this list instead of changing it, so the adapter is handed the new list
     * through setMessages every time.
     */
    private var messages = ArrayList<ChatMessage>()

    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, lService: IBinder?) {
            val binder = lService as BravoraService.LocalBinder
            service = binder.service
            service?.addCallback(this@ChatMessagesFragment, fragmentType)

            // If the service is not started, session stays null and the list loaded in
            // onCreateView is kept.
            if (service?.isStarted == true) {
                session = service?.roomManager

                messages = ChatMessageStore.loadMessages(context, session?.sessionId ?: "")

                // The adapter refresh is posted to the UI thread. If activity is null because the
                // fragment is detached, the refresh is skipped.
                activity?.runOnUiThread {
                    updateAdapter()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Runs only when the service connection is lost. service keeps its old reference.
            service?.removeCallback(fragmentType)
        }
    }

    companion object Factory {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun create(): ChatMessagesFragment = ChatMessagesFragment().apply { arguments = Bundle() }
    }

    override fun onStart() {
        super.onStart()
        serviceIntent = Intent(context, BravoraService::class.java)
        context?.bindService(serviceIntent!!, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        // Unbinding does not call onServiceDisconnected, so the callback is removed here; onStart
        // binds again and onServiceConnected adds it back.
        service?.removeCallback(fragmentType)
        context?.unbindService(serviceConnection)
        super.onStop()
    }

    private fun setupRecyclerView() {
        // context!! throws if the fragment is not attached. This runs from onCreateView, where it
        // is attached, and the adapter starts with the list loaded so far.
        messagesAdapter = ChatMessageAdapter(context!!, messages, this)
        rootView?.findViewById<RecyclerView>(R.id.rv_chat_mensajes)?.layoutManager = LinearLayoutManager(context)
        rootView?.findViewById<RecyclerView>(R.id.rv_chat_mensajes)?.adapter = messagesAdapter
    }

    private fun setupButtons() {
        rootView?.findViewById<FloatingActionButton>(R.id.floatingActionButton2)
            ?.setOnClickListener { view -> sendMessage(view) }

        rootView?.findViewById<ImageButton>(R.id.imageButton3)
            ?.setOnClickListener { view -> cancelReply(view) }
    }

    private fun sendMessage(view: View?) {
        AppLogger.logDebug(
            "ChatMensajesFragment",
            "floatingActionButton2.onClick: " + (replyMessage?.messageId ?: "")
        )
        // The text is logged before this check. Text made only of spaces counts as non-empty and
        // is sent.
        if (rootView?.findViewById<EditText>(R.id.editText)?.text.isNullOrEmpty()) return
        // Uses role CALLER, a fixed sender name, language "es" and the current time in
        // milliseconds. The reply fields come from replyMessage.
        val message = ChatMessage(
            0,
            "",
            session?.sessionId ?: "",
            Sender.Role.CALLER,
            "My112 User",
            replyMessage?.messageId ?: "",
            replyMessage?.senderName ?: "",
            replyMessage?.text ?: "",
            rootView?.findViewById<EditText>(R.id.editText)?.text.toString(),
            "es",
            Calendar.getInstance().timeInMillis
        )
        // The local list is not changed here. It is reloaded from ChatMessageStore when
        // onMessageSent fires.
        service?.sendMessage(message)
        // The input and reply state are cleared right after the hand-off, whether or not a service
        // was bound to take the message.
        rootView?.findViewById<EditText>(R.id.editText)?.setText("")
        replyMessage = null
        clearReplyPreview()
    }

    private fun cancelReply(view: View?) {
        replyMessage = null
        clearReplyPreview()
    }

    private fun clearReplyPreview() {

        // Undoes each change that onReply makes: it restores the input background, removes the
        // reply backgrounds, and hides and empties the preview views.
        rootView?.findViewById<ConstraintLayout>(R.id.constraintLayout3)
            ?.background = resources.getDrawable(R.drawable.background_enviar)
        rootView?.findViewById<View>(R.id.v_chat_replica_separacion)?.background = null
        rootView?.findViewById<ConstraintLayout>(R.id.cl_chat_replica)?.background = null
        rootView?.findViewById<TextView>(R.id.tv_chat_replica_nombre)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.tv_chat_replica_mensaje)?.visibility = View.GONE
        rootView?.findViewById<ConstraintLayout>(R.id.cl_chat_replica)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.tv_chat_replica_nombre)?.text = ""
        rootView?.findViewById<TextView>(R.id.tv_chat_replica_mensaje)?.text = ""
    }

    /**
     * Same as updateAdapter; this one follows the load in onCreateView.
     */
    private fun refreshList() {
        messagesAdapter?.setMessages(messages)
        messagesAdapter?.notifyDataSetChanged()
    }

    /**
     * Full refresh after the load in onServiceConnected.
     */
    private fun updateAdapter() {
        messagesAdapter?.setMessages(messages)
        messagesAdapter?.notifyDataSetChanged()
    }

    /**
     * Marks only the last position as inserted instead of redrawing everything. With 5 messages,
     * position 4 is inserted and scrolled to.
     */
    private fun scrollToEnd() {
        messagesAdapter?.setMessages(messages)

        // Skips the empty list, where the last position would be -1.
        if (messages.size > 0) {
            messagesAdapter?.notifyItemInserted(messages.size - 1)
            rootView?.findViewById<RecyclerView>(R.id.rv_chat_mensajes)?.scrollToPosition(messages.size - 1)
        }
    }

    override fun onChatAvailable() {}

    /**
     * Stores the chosen message as the reply target and shows its sender and text in the preview
     * above the input.
     */
    override fun onReply(mensaje: ChatMessage) {
        replyMessage = mensaje
        rootView?.findViewById<ConstraintLayout>(R.id.constraintLayout3)?.background =
            resources.getDrawable(R.drawable.background_enviar_replica)
        rootView?.findViewById<View>(R.id.v_chat_replica_separacion)?.background =
            resources.getDrawable(R.drawable.background_barra_replica)
        rootView?.findViewById<ConstraintLayout>(R.id.cl_chat_replica)?.background =
            resources.getDrawable(R.drawable.background_mensaje_replica)
        rootView?.findViewById<TextView>(R.id.tv_chat_replica_nombre)?.text = mensaje.senderName
        rootView?.findViewById<TextView>(R.id.tv_chat_replica_mensaje)?.text = mensaje.text
        rootView?.findViewById<TextView>(R.id.tv_chat_replica_nombre)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView>(R.id.tv_chat_replica_mensaje)?.visibility = View.VISIBLE
        rootView?.findViewById<ConstraintLayout>(R.id.cl_chat_replica)?.visibility = View.VISIBLE

        rootView?.findViewById<RecyclerView>(R.id.rv_chat_mensajes)?.scrollToPosition(messages.size - 1)
    }

    /**
     * The id is not used. The whole list is reloaded on the calling thread, and only the adapter
     * update and scroll are posted to the UI thread.
     */
    override fun onMessageSent(idMensaje: String) {

        messages = ChatMessageStore.loadMessages(context, session?.sessionId ?: "")

        activity?.runOnUiThread {
            scrollToEnd()
        }
    }

    override fun onStateChanged(estado: BravoraWebSocketClient.StateHolder.ConnectionState) {}

    override fun onUsersLoaded(listaUsuarios: ArrayList<*>) {}


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_chat_mensajes, container, false)
        setupRecyclerView()
        setupButtons()

        // On first creation, onStart has not run yet, so session is still null here. The load uses
        // an empty session id, and the session's own messages arrive in onServiceConnected.
        messages = ChatMessageStore.loadMessages(context, session?.sessionId ?: "")

        activity?.runOnUiThread {
            refreshList()
        }
        return rootView
    }
}
