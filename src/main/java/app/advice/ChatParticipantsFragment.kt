/*
 * Lists the users in the current Bravora room. onStart binds to BravoraService, and
 * onServiceConnected registers the fragment as callback type 2 and, if the service is started,
 * reads users from the service's roomManager. Each onUsersLoaded call reads the list again from
 * the service, ignores the list it is given, and refreshes the adapter on the UI thread.
 * onCreateView only builds the list view with whatever users are held, so the data shows up after
 * binding.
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordalin.my112.R
import com.lordalin.my112.services.BravoraService
import app.adapters.ChatParticipantAdapter
import app.alerts.db.AppLogger.INSTANCE as AppLogger
import app.chat.BravoraSession
import listeners.ChatCallbacks
import bravora.websocket.BravoraWebSocketClient
import java.util.ArrayList

/**
 * Lists the users in the current Bravora session's room. Registers with BravoraService as callback
 * type 2 while it is bound between onStart and onStop.
 */
class ChatParticipantsFragment : Fragment(), ChatCallbacks {

    /**
     * Null until onServiceConnected. Calls on it are null-safe.
     */
    var service: BravoraService? = null
    // Callback type this fragment registers with the service
    val fragmentType = 2

    private var session: BravoraSession? = null
    private var rootView: View? = null
    private var participantsAdapter: ChatParticipantAdapter? = null
    private var serviceIntent: Intent? = null
    /**
     * Replaced on each read, never changed in place, and handed to the adapter through
     * setParticipants.
     */
    private var users = ArrayList<app.chat.UserInfo>()

    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, lService: IBinder?) {
            val binder = lService as BravoraService.LocalBinder
            service = binder.service
            service?.addCallback(this@ChatParticipantsFragment, fragmentType)

            // If the service is not started, session and users keep their previous values.
            if (service?.isStarted == true) {
                session = service?.roomManager

                // A null session gives an empty list.
                users = session?.users ?: ArrayList()
                AppLogger.logDebug(
                    "ChatParticipantesFragment",
                    "onServiceConnected: Usuarios: ${users.size}"
                )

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
        fun create(): ChatParticipantsFragment = ChatParticipantsFragment().apply { arguments = Bundle() }
    }

    private fun setupRecyclerView() {
        // context!! and rootView!! throw unless this runs after inflation in onCreateView.
        participantsAdapter = ChatParticipantAdapter(context!!, users)
        rootView!!.findViewById<RecyclerView>(R.id.rv_chat_participantes).layoutManager = LinearLayoutManager(context)
        rootView!!.findViewById<RecyclerView>(R.id.rv_chat_participantes).adapter = participantsAdapter
    }

    /**
     * Same as updateAdapter; this one follows onUsersLoaded.
     */
    private fun refreshList() {
        participantsAdapter?.setParticipants(users)
        participantsAdapter?.notifyDataSetChanged()
    }

    /**
     * Full refresh after the read in onServiceConnected.
     */
    private fun updateAdapter() {
        participantsAdapter?.setParticipants(users)
        participantsAdapter?.notifyDataSetChanged()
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

    override fun onChatAvailable() {}

    override fun onMessageSent(idMensaje: String) {}

    override fun onStateChanged(estado: BravoraWebSocketClient.StateHolder.ConnectionState) {}

    /**
     * If service is null, session becomes null and users becomes an empty list, which clears the
     * display.
     */
    override fun onUsersLoaded(listaUsuarios: ArrayList<*>) {

        session = service?.roomManager

        users = session?.users ?: ArrayList()

        AppLogger.logDebug(
            "ChatParticipantesFragment",
            "onMensajeriaListaUsuarios: Usuarios: ${users.size}"
        )

        // Skipped when the fragment is detached and activity is null.
        activity?.runOnUiThread {
            refreshList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_chat_participantes, container, false)
        setupRecyclerView()
        return rootView
    }
}
