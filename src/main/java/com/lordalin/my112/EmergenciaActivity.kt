/*
 * Runs the emergency screen: it picks the emergency center for the current position, dials it once
 * the fix is good enough, and reports the emergency to the server while the call goes on. onCreate
 * checks that the app is configured, handles the launch intent and starts location and phone-state
 * listening. If the device is online, it starts a one-second polling timer that dials and a
 * 15-second timer that sends activation reports; if offline, it may offer an SMS to the center
 * instead. Location and call-state callbacks keep currentCentro and callStatus current, and each
 * report sends these values. When no center covers the position, reporting passes to the bound
 * BRAVORA service, whose state label and chat button appear on screen. onDestroy stops the
 * listeners, timers and service.
 */
package com.lordalin.my112

import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.lordalin.my112.services.BravoraService
import com.lordalin.my112.widget.EmergenciaWidgetProvider.Companion as EmergenciaWidgetProvider
import config.AppConfig
import app.dialogs.ConfirmDialog
import app.dialogs.MessageDialog
import listeners.LocationUpdateListener
import listeners.CallStateCallback
import listeners.ChatCallbacks
import listeners.ServerRequestCallbacks
import app.chat.Center
import app.chat.BravoraSession
import org.json.JSONException
import bravora.websocket.BravoraWebSocketClient.StateHolder.ConnectionState as BravoraState
import photo.PhotoFileManager
import app.telephony.PhoneStateMonitor
import app.alerts.db.AppLogger
import app.alerts.db.CenterRepository
import app.alerts.db.ConnectivityChecker
import app.alerts.db.ContactStore.INSTANCE as ContactStore
import app.alerts.db.DeviceInfo
import app.alerts.db.EncryptedPrefs
import app.alerts.db.LocationReportBuilder
import app.alerts.db.LocationTracker.INSTANCE as LocationTracker
import app.alerts.db.NotificationHelper
import app.alerts.db.PermissionManager.INSTANCE as PermissionManager
import app.alerts.db.ServerRequestManager.INSTANCE as ServerRequestManager
import app.alerts.db.SimConfigStore
import app.alerts.db.SmsSender
import app.alerts.db.ZoneRepository
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Receives callbacks from the map, the location tracker, the phone-state monitor, the server
 * request manager and the BRAVORA service, all with this activity as the listener. Every view
 * access goes through obtenerVista, and modoAccesible chooses between two parallel sets of view
 * ids, one for each layout.
 */
class EmergenciaActivity : BaseActivity(), OnMapReadyCallback, LocationUpdateListener, CallStateCallback, ServerRequestCallbacks, ChatCallbacks {

    /**
     * Set only in onMapReady. In accessible mode setupMap never requests the map, so the map stays
     * null and the camera and my-location calls do nothing.
     */
    private var googleMap: GoogleMap? = null

    /**
     * Key used to register with and unregister from the BRAVORA service; nothing in this class
     * assigns it, so it keeps its initial 0.
     */
    var idClase = 0
        private set
    /**
     * The first camera update jumps straight to the fix. After that flag is set, later updates
     * animate.
     */
    private var cameraCentered = false
    /**
     * Set in initEmergencyData and read with !! by the polling timer and sendEmergencyMessage, so
     * initEmergencyData must run before either of them.
     */
    private var emergencyStartDate: Date? = null
    private var photoEnabled = false
    private var locationTimer: Timer? = null
    private var sendTimer: Timer? = null
    private var currentCentro: Center? = null
    /**
     * Becomes true once the phone rings or goes off hook. After that, an idle state means the call
     * has ended rather than not yet started.
     */
    private var callFinished = false
    private var phoneStateMonitor: PhoneStateMonitor? = null
    /**
     * Sent with every activation report. It is POSICIONANDO until the call rings or connects, then
     * AUDIO, then FINALIZADO when the line goes idle after a call.
     */
    private var callStatus = "POSICIONANDO"
    /**
     * An empty path means no capture file was created; onActivityResult treats it as an error.
     */
    private var photoPath = ""
    private var sendAttempts = 0
    /**
     * With the 15 s send period and a first tick at time 0, ticks 1 to 120 may send reports. Tick
     * 121 comes about 1800 s after start and closes the screen.
     */
    private val maxAttempts = 120
    /**
     * Formatted once from emergencyStartDate as yyyyMMddHHmmssZ and reused by every report and the
     * photo upload, so they all share one value.
     */
    private var emergencyTimestamp = ""
    private var autoCall = true
    /**
     * Makes sure the offline SMS-backup dialog is offered at most once for each instance.
     */
    private var backupPending = true
    /**
     * Set when the user agrees to the backup SMS. The dial is then deferred to the next onResume,
     * after the SMS step has taken the screen.
     */
    private var pendingDial = false
    private var progressDialog: ProgressDialog? = null
    /**
     * Set when the user cancels the address progress dialog. The result dialogs check it and show
     * nothing after a cancel.
     */
    private var addressLookupCancelled = false
    private var chatStarted = false
    private var bravoraSession: BravoraSession? = null

    /**
     * Binding happens only from the send timer, when no center covers the current point. On
     * connect the activity registers for callbacks. If the service is already started, the room
     * session is taken and the connection label is shown on the UI thread.
     */
    private var bravoraConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            AppLogger.INSTANCE.logDebug(TAG, "BRAVORA onServiceConnected")
            val localBinder = binder as BravoraService.LocalBinder
            AppLogger.INSTANCE.logDebug(TAG, "BRAVORA onServiceConnected -> binder")
            bravoraService = localBinder.getService()
            // idClase is passed as the key here and to removeCallback on disconnect, so both
            // calls use the same value.
            bravoraService?.addCallback(this@EmergenciaActivity, idClase)
            AppLogger.INSTANCE.logDebug(TAG, "BRAVORA onServiceConnected -> antes is activo")
            // Only a started service supplies the room manager and the status label; otherwise the
            // label waits for onStateChanged.
            if (bravoraService != null && bravoraService!!.isStarted) {
                AppLogger.INSTANCE.logDebug(TAG, "BRAVORA onServiceConnected -> is activo = true")
                bravoraSession = bravoraService?.roomManager
                runOnUiThread {
                    // Falls back to the SIN_CONECTAR label when the service or its state is null.
                    val s = "BRAVORA: " + (bravoraService?.connectionState?.label ?: BravoraState.SIN_CONECTAR.label)
                    if (modoAccesible) {
                        (obtenerVista(R.id.tv_estado_bravora_accesible) as TextView).text = s
                        (obtenerVista(R.id.tv_estado_bravora_accesible) as TextView).visibility = View.VISIBLE
                    } else {
                        (obtenerVista(R.id.tv_estado_bravora) as TextView).text = s
                        (obtenerVista(R.id.tv_estado_bravora) as TextView).visibility = View.VISIBLE
                    }
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            AppLogger.INSTANCE.logDebug(TAG, "BRAVORA onServiceDisconnected")
            bravoraService?.removeCallback(idClase)
        }
    }

    /** Makes the chat button visible */
    override fun onChatAvailable() {
        // Posted to the UI thread so the view change works whichever thread the service calls
        // from.
        runOnUiThread {
            (obtenerVista(R.id.ib_emergencia_bravora_chat) as ImageButton).visibility = View.VISIBLE
        }
    }

    private fun updateDateView(location: Location?) {
        runOnUiThread {
            if (location != null) {
                // Formats the fix's own time, which is not the current time, so the shown date
                // tells how old the position is.
                val sdf = SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault())
                if (modoAccesible) {
                    (obtenerVista(R.id.tv_emergencia_accesible_valor_fecha) as TextView).text = sdf.format(location.time)
                } else {
                    (obtenerVista(R.id.tv_emergencia_valor_fecha) as TextView).text = sdf.format(location.time)
                }
            }
        }
    }

    private fun updateCenterView(location: Location?) {
        runOnUiThread {
            if (location != null) {
                // Also updates currentCentro, which dialEmergencyNumber and the photo upload read.
                val c = CenterRepository.nearestCenter(this, location.latitude, location.longitude)
                currentCentro = c
                // The Default center stands for no specific center, so its name is not shown and
                // the field is cleared.
                if (c.id == CenterRepository.CenterType.Default.code) {
                    if (modoAccesible) {
                        (obtenerVista(R.id.tv_emergencia_accesible_valor_centro) as TextView).text = ""
                    } else {
                        (obtenerVista(R.id.tv_emergencia_valor_centro) as TextView).text = ""
                    }
                } else {
                    if (modoAccesible) {
                        (obtenerVista(R.id.tv_emergencia_accesible_valor_centro) as TextView).text = c.name
                    } else {
                        (obtenerVista(R.id.tv_emergencia_valor_centro) as TextView).text = c.name
                    }
                }
            }
        }
    }

    private fun updateCoordinatesView(location: Location?) {
        runOnUiThread {
            if (location != null) {
                // Latitude and longitude use Locale.US so the decimal separator is a point. The
                // accuracy uses the default locale, so 12.34 becomes "12.3 m", or "12,3 m" in a
                // comma locale.
                if (modoAccesible) {
                    (obtenerVista(R.id.tv_emergencia_accesible_valor_latitud) as TextView).text = String.format(Locale.US, "%.06f", location.latitude)
                    (obtenerVista(R.id.tv_emergencia_accesible_valor_longitud) as TextView).text = String.format(Locale.US, "%.06f", location.longitude)
                    (obtenerVista(R.id.tv_emergencia_accesible_valor_precision) as TextView).text = String.format("%.01f m", location.accuracy)
                } else {
                    (obtenerVista(R.id.tv_emergencia_valor_latitud) as TextView).text = String.format(Locale.US, "%.06f", location.latitude)
                    (obtenerVista(R.id.tv_emergencia_valor_longitud) as TextView).text = String.format(Locale.US, "%.06f", location.longitude)
                    (obtenerVista(R.id.tv_emergencia_valor_precision) as TextView).text = String.format("%.01f m", location.accuracy)
                }
            }
        }
    }

    private fun updateMapCamera(location: Location?) {
        runOnUiThread {
            if (location != null) {
                // Zoom level 16 is used for both the first jump and later animations.
                val update = CameraUpdateFactory.newLatLngZoom(
                    LatLng(location.latitude, location.longitude),
                    16f
                )
                if (cameraCentered) {
                    googleMap?.animateCamera(update)
                } else {
                    cameraCentered = true
                    googleMap?.moveCamera(update)
                }
            }
        }
    }

    /**
     * Runs once the map is ready and permission is held. It first shows the tracker's cached fix
     * so the screen isn't blank, then registers for updates.
     */
    private fun startLocationServices() {
        googleMap?.isMyLocationEnabled = true
        updateMapCamera(LocationTracker.lastLocation)
        updateCoordinatesView(LocationTracker.lastLocation)
        updateCenterView(LocationTracker.lastLocation)
        updateDateView(LocationTracker.lastLocation)
        LocationTracker.addCallback(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            PermissionManager.hasLocationPermission(this)
        ) {
            LocationTracker.checkLocationSettings(this, this)
        }
    }

    /**
     * SMS fallback used when offline. It builds a location report for the center and sends it to
     * that center's SMS number.
     */
    private fun sendEmergencyMessage() {
        runOnUiThread {
            val loc = LocationTracker.lastLocation
            var centro: Center
            var useLoc: Location
            // A missing fix or one at exactly 0,0 counts as no position. The last stored center,
            // "ultimoCentro", is used instead, with an empty Location.
            if (loc == null || loc.latitude == 0.0 && loc.longitude == 0.0) {
                centro = CenterRepository.findCenterById(EncryptedPrefs.getInt(this, "ultimoCentro", 0))
                useLoc = Location("")
            } else {
                centro = CenterRepository.nearestCenter(this, loc.latitude, loc.longitude)
                useLoc = loc
            }
            // Id 0 means no usable center was found, so no SMS is sent.
            if (centro.id != 0) {
                val message = LocationReportBuilder.INSTANCE.buildReport(this, centro, useLoc, emergencyStartDate!!)
                // Within the SMS quota it sends at once. Over the quota it asks first and sends
                // only on confirmation.
                if (SmsSender.hasSmsQuota(this)) {
                    SmsSender.sendSms(this, centro.smsNumber, message, false)
                } else {
                    val onOk = DialogInterface.OnClickListener { _, _ ->
                        SmsSender.sendSms(this@EmergenciaActivity, centro.smsNumber, message, false)
                    }
                    ConfirmDialog(
                        this,
                        getString(R.string.atencion),
                        getString(R.string.limite_sms_superado_mensaje),
                        getString(R.string.enviar_sms),
                        onOk,
                        getString(R.string.cancelar)
                    ).show()
                }
            }
        }
    }

    private fun setupMap() {
        if (!modoAccesible) {
            // Only the standard layout holds a map fragment; onMapReady is the callback that then
            // starts location services.
            val mapFragment = fragmentManager.findFragmentById(R.id.mapa_emergencia) as MapFragment
            mapFragment.getMapAsync(this)
        }
        if (photoEnabled) {
            if (modoAccesible) {
                (obtenerVista(R.id.ib_emergencia_accesible_enviar_foto) as ImageButton).visibility = View.VISIBLE
            } else {
                (obtenerVista(R.id.ib_emergencia_enviar_foto) as ImageButton).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fixes the emergency start time and timestamp and chooses the first center. It uses the same
     * no-fix fallback to "ultimoCentro" as sendEmergencyMessage.
     */
    private fun initEmergencyData() {
        emergencyStartDate = Date()
        val sdf = SimpleDateFormat("yyyyMMddHHmmssZ", Locale.getDefault())
        emergencyTimestamp = sdf.format(emergencyStartDate)
        val loc = LocationTracker.lastLocation
        currentCentro = if (loc == null || loc.latitude == 0.0 && loc.longitude == 0.0) {
            CenterRepository.findCenterById(EncryptedPrefs.getInt(this, "ultimoCentro", 0))
        } else {
            CenterRepository.nearestCenter(this, loc.latitude, loc.longitude)
        }
        // The monitor listens for the life of this screen and is stopped in onDestroy. An
        // unconfigured screen closes before this runs, so it has none.
        phoneStateMonitor = PhoneStateMonitor(this, this)
        phoneStateMonitor!!.startListening()
    }

    /**
     * Checks every second, starting after 1 s. It dials as soon as a fix is better than 50 m, or
     * when any fix exists and more than 4000 ms have passed since start. For example, an 80 m fix
     * first dials at about the 5 s tick. Without a fix the timer keeps waiting.
     */
    private fun startLocationPolling() {
        locationTimer = Timer()
        locationTimer!!.schedule(object : TimerTask() {
            override fun run() {
                val loc = LocationTracker.lastLocation
                if (loc != null &&
                    (loc.accuracy < 50f || Date().time - emergencyStartDate!!.time > 4000L)
                ) {
                    // dialEmergencyNumber cancels this timer, so the automatic dial happens once.
                    dialEmergencyNumber()
                }
            }
        }, 1000L, 1000L)
    }

    /**
     * Ticks at once and then every 15 s. Each tick counts an attempt, even when offline or when
     * nothing is sent.
     */
    private fun startDataSendingTimer() {
        sendTimer = Timer()
        sendTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // Counter pre-increment: ticks 1 to 120 report, and tick 121 closes the screen.
                if (++sendAttempts > maxAttempts) {
                    this@EmergenciaActivity.finish()
                } else {
                    val loc = LocationTracker.lastLocation
                    // Without a fix, a single report goes to the stored center with an empty
                    // Location, as long as that center exists (id not 0).
                    if (loc == null) {
                        val centro = CenterRepository.findCenterById(EncryptedPrefs.getInt(this@EmergenciaActivity, "ultimoCentro", 0))
                        if (centro.id != 0) {
                            ServerRequestManager.sendActivation(
                                this@EmergenciaActivity,
                                centro,
                                Location(""),
                                emergencyTimestamp,
                                callStatus,
                                this@EmergenciaActivity,
                                50
                            )
                        }
                    } else {
                        // All centers whose area contains the point, possibly none.
                        val centros = CenterRepository.centersAt(loc.latitude, loc.longitude)
                        AppLogger.INSTANCE.logDebug(TAG, "iniciarTimerEnvioDatos() -> centrosCruz.size: ${centros.size}")

                        // When offline the tick sends nothing but still uses up one of the 120
                        // attempts.
                        if (ConnectivityChecker.isOnline(applicationContext)) {
                            // When no center covers the current point, the timer is cancelled for
                            // good. No further reports are sent from this screen: the BRAVORA chat
                            // service is started and bound instead, and reports the position itself.
                            if (centros.size == 0) {
                                sendTimer?.apply {
                                    cancel()
                                    purge()
                                    sendTimer = null
                                }
                                // Started and bound only if not already running, so later code
                                // paths don't start the service twice.
                                if (bravoraService?.isStarted != true) {
                                    val bravoraIntent = Intent(applicationContext, BravoraService::class.java)
                                    startService(bravoraIntent)
                                    bindService(bravoraIntent, bravoraConnection, BIND_AUTO_CREATE)
                                }
                            } else {
                                // Every covering center gets its own report except the Default
                                // one; request code 50 is passed with each.
                                for (centro in centros) {
                                    AppLogger.INSTANCE.logDebug(TAG, " -- NO BRAVORA --")
                                    if (centro.id != CenterRepository.CenterType.Default.code) {
                                        ServerRequestManager.sendActivation(
                                            this@EmergenciaActivity,
                                            centro,
                                            LocationTracker.lastLocation!!,
                                            emergencyTimestamp,
                                            callStatus,
                                            this@EmergenciaActivity,
                                            50
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, 0L, 15000L)
    }

    /**
     * Shared by the polling timer, the dial button, the SMS-backup dialog and onResume. It cancels
     * the polling timer first so automatic dialing stops. ACTION_DIAL opens the dialer with the
     * number filled in, and the user places the call.
     */
    private fun dialEmergencyNumber() {
        locationTimer?.apply {
            cancel()
            purge()
            locationTimer = null
        }
        // In PRODUCCION mode the Default center dials 112. Every other case, including Default in
        // other modes, uses the center's own dialNumber. currentCentro must be set, which
        // initEmergencyData does.
        val number = if (currentCentro!!.id == CenterRepository.CenterType.Default.code &&
            AppConfig.mode == AppConfig.AppMode.PRODUCCION
        ) {
            "112"
        } else {
            currentCentro!!.dialNumber
        }
        startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)))
    }

    private fun showNoPositionDialog() {
        // Called from the geocoding thread. A cancelled lookup skips the dialog; otherwise the
        // progress dialog is closed on the UI thread before the message shows.
        if (!addressLookupCancelled) {
            runOnUiThread {
                progressDialog?.dismiss()
                progressDialog = null
                MessageDialog(
                    this@EmergenciaActivity,
                    getString(R.string.donde_estoy),
                    getString(R.string.no_posicion),
                    30f
                ).show()
            }
        }
    }

    private fun showAddressDialog(address: String) {
        if (!addressLookupCancelled) {
            runOnUiThread {
                progressDialog?.dismiss()
                progressDialog = null
                MessageDialog(
                    this@EmergenciaActivity,
                    getString(R.string.donde_estoy),
                    address,
                    30f
                ).show()
            }
        }
    }

    /**
     * Only the EMERGENCIA_SHORTCUT action initialises the location tracker, the zone and center
     * repositories and the SIM config here. The extras default to auto-call on and photo off.
     */
    private fun handleShortcutIntent() {
        @Suppress("DEPRECATION")
        val action = intent.action
        if (action == "EMERGENCIA_SHORTCUT") {
            DeviceInfo.markConnectionStart()
            LocationTracker.init(applicationContext)
            ZoneRepository.load(applicationContext)
            CenterRepository.load(applicationContext)
            SimConfigStore.INSTANCE.syncSimConfig(this, DeviceInfo.getZeroSubscriberId(this))
        }
        autoCall = intent.getBooleanExtra("AUTO_LLAMADA", true)
        photoEnabled = intent.getBooleanExtra("ACTIVAR_FOTO", false)
    }

    /**
     * First sets the status text from the state, then updates callStatus, callFinished and the
     * buttons.
     */
    override fun onCallStateChanged(callState: Int) {
        val status: String
        status = when (callState) {
            TelephonyManager.CALL_STATE_OFFHOOK -> getString(R.string.llamada_en_curso)
            TelephonyManager.CALL_STATE_RINGING -> getString(R.string.preparando_llamada)
            // Idle before any call means the system is still getting ready. Idle after a ring or
            // off-hook means the call has finished.
            TelephonyManager.CALL_STATE_IDLE -> if (callFinished) {
                getString(R.string.llamada_finalizada)
            } else {
                getString(R.string.preparando_sistema)
            }
            else -> getString(R.string.preparando_sistema)
        }
        if (modoAccesible) {
            (obtenerVista(R.id.tv_emergencia_accesible_estado_sistema) as TextView).text = status
        } else {
            (obtenerVista(R.id.tv_emergencia_estado_sistema) as TextView).text = status
        }
        when (callState) {
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                callFinished = true
                callStatus = "AUDIO"
                if (currentCentro != null) {
                    // With the Default center, the photo button is not shown and the dial button
                    // stays visible.
                    if (currentCentro!!.id == CenterRepository.CenterType.Default.code) return
                    if (modoAccesible) {
                        (obtenerVista(R.id.ib_emergencia_accesible_enviar_foto) as ImageButton).visibility = View.VISIBLE
                        (obtenerVista(R.id.b_emergencia_accesible_marcar112) as Button).visibility = View.INVISIBLE
                    } else {
                        (obtenerVista(R.id.ib_emergencia_enviar_foto) as ImageButton).visibility = View.VISIBLE
                        (obtenerVista(R.id.b_emergencia_marcar112) as Button).visibility = View.INVISIBLE
                    }
                }
            }
            TelephonyManager.CALL_STATE_RINGING -> {
                callFinished = true
                callStatus = "AUDIO"
                if (currentCentro != null) {
                    if (currentCentro!!.id == CenterRepository.CenterType.Default.code) return
                    if (modoAccesible) {
                        (obtenerVista(R.id.ib_emergencia_accesible_enviar_foto) as ImageButton).visibility = View.VISIBLE
                        (obtenerVista(R.id.b_emergencia_accesible_marcar112) as Button).visibility = View.INVISIBLE
                    } else {
                        (obtenerVista(R.id.ib_emergencia_enviar_foto) as ImageButton).visibility = View.VISIBLE
                        (obtenerVista(R.id.b_emergencia_marcar112) as Button).visibility = View.INVISIBLE
                    }
                }
            }
            // The dial button returns so the user can call again. After a call, callStatus becomes
            // FINALIZADO for later reports.
            TelephonyManager.CALL_STATE_IDLE -> {
                if (modoAccesible) {
                    (obtenerVista(R.id.b_emergencia_accesible_marcar112) as Button).visibility = View.VISIBLE
                } else {
                    (obtenerVista(R.id.b_emergencia_marcar112) as Button).visibility = View.VISIBLE
                }
                if (callFinished) {
                    callStatus = "FINALIZADO"
                    // The SMS to stored contacts is offered only if at least one contact exists,
                    // and it is sent only on confirmation.
                    if (ContactStore.getAll(this).size > 0) {
                        val onOk = DialogInterface.OnClickListener { _, _ ->
                            SmsSender.sendToContacts(this@EmergenciaActivity, getString(R.string.mensaje_sms_por_defecto))
                        }
                        ConfirmDialog(this, getString(R.string.enviar_sms), getString(R.string.mensaje_dialog_fin_llamada), getString(R.string.enviar_sms), onOk, getString(R.string.cancelar)).show()
                    }
                }
            }
        }
    }

    override fun onMessageSent(idMensaje: String) {
    }

    /** Dial the emergency number */
    fun marcar112(view: View) {
        dialEmergencyNumber()
    }

    /** Take a photo and attach to report */
    fun enviarFoto(view: View) {
        // Needs a network connection and a camera app. The camera writes to a file made by
        // PhotoFileManager through a FileProvider URI. That authority string must match the app's
        // registered FileProvider, and request code 1 must match onActivityResult.
        if (ConnectivityChecker.isOnline(this)) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                var photoFile: File? = null
                try {
                    photoFile = PhotoFileManager.createPhotoFile(this)
                    // If file creation throws, the error dialog shows, photoFile stays null and no
                    // camera launch follows.
                    photoPath = photoFile?.absolutePath ?: ""
                } catch (ex: IOException) {
                    MessageDialog(
                        this,
                        getString(R.string.error),
                        getString(R.string.error_foto)
                    ).show()
                }
                if (photoFile != null) {
                    val photoURI = FileProvider.getUriForFile(
                        this,
                        "com.lordalin.my112.fileprovider",
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, 1)
                }
            }
        } else {
            MessageDialog(
                this,
                getString(R.string.atencion),
                getString(R.string.sin_internet)
            ).show()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a completed capture for request 1 is handled; a cancelled capture does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (photoPath == "") {
                MessageDialog(
                    this,
                    getString(R.string.error),
                    getString(R.string.error_foto)
                ).show()
            } else {
                // The path is checked again here; a null result shows the photo error instead of
                // uploading.
                val file = PhotoFileManager.resolvePhotoFile(this, photoPath)
                if (file == null) {
                    MessageDialog(
                        this,
                        getString(R.string.error),
                        getString(R.string.error_foto)
                    ).show()
                } else {
                    // Request id 55 makes onSuccess show the upload notification. Without a fix
                    // the photo goes with an empty Location, as the other reports do.
                    ServerRequestManager.sendActivationWithImage(
                        this,
                        currentCentro!!,
                        LocationTracker.lastLocation ?: Location(""),
                        emergencyTimestamp,
                        callStatus,
                        file,
                        this,
                        55
                    )
                }
            }
        }
    }

    /** Look up and display the address for the current location */
    fun mostrarUbicacion(view: View) {
        // Geocoder lookups block, so the work runs on a new thread, and the dialogs are posted to
        // the UI thread. The flag is cleared at the start so a cancel from an earlier lookup
        // doesn't hide this result. The progress dialog can be cancelled, which sets the flag.
        Thread {
            addressLookupCancelled = false
            runOnUiThread {
                progressDialog = ProgressDialog.show(
                    this@EmergenciaActivity,
                    null,
                    getString(R.string.calculando_direccion),
                    true,
                    true
                )
                progressDialog?.setOnCancelListener { addressLookupCancelled = true }
            }
            try {
                @Suppress("DEPRECATION")
                val geocoder = Geocoder(applicationContext)
                val loc = LocationTracker.lastLocation
                // Asks for at most one address for the tracker's last fix. A missing fix, an empty
                // result or a null first line all lead to the no-position dialog.
                var addresses: List<Address>? = ArrayList()
                if (loc != null) {
                    @Suppress("DEPRECATION")
                    addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1)
                    if (addresses != null && addresses.size > 0) {
                        val address = addresses[0].getAddressLine(0)
                        val city = addresses[0].locality
                        val province = addresses[0].subAdminArea
                        if (address == null) {
                            showNoPositionDialog()
                        } else {
                            // Built from line, locality and sub-admin area, leaving out whichever
                            // is null. For example, "Main St 1", "Town" and "Prov" give "Main St
                            // 1. Town (Prov)".
                            var addressStr = "$address. "
                            if (city != null) addressStr += city
                            if (province != null) addressStr += " ($province)"
                            showAddressDialog(addressStr)
                        }
                    } else {
                        showNoPositionDialog()
                    }
                } else {
                    showNoPositionDialog()
                }
            } catch (e: Exception) {
                showNoPositionDialog()
            }
        }.start()
    }

    /** Navigate to ChatActivity to read/send a chat message */
    @Throws(JSONException::class)
    fun iniciarChat(view: View) {
        // The join is sent only on the first chat open in this activity. Later opens just
        // start ChatActivity.
        if (!chatStarted) {
            // sendJoin is called only if the service is bound; chatStarted is set either way.
            bravoraService?.sendJoin()
            chatStarted = true
        }
        startActivity(Intent(this, ChatActivity::class.java))
    }

    /**
     * Reads the service's current state instead of the parameter, and falls back to SIN_CONECTAR
     * when the service is null.
     */
    override fun onStateChanged(estado: BravoraState) {
        runOnUiThread {
            val s = "BRAVORA: " + (bravoraService?.connectionState?.label ?: BravoraState.SIN_CONECTAR.label)
            if (modoAccesible) {
                (obtenerVista(R.id.tv_estado_bravora_accesible) as TextView).text = s
                (obtenerVista(R.id.tv_estado_bravora_accesible) as TextView).visibility = View.VISIBLE
            } else {
                (obtenerVista(R.id.tv_estado_bravora) as TextView).text = s
                (obtenerVista(R.id.tv_estado_bravora) as TextView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Order matters: configuration check, then the launch intent (which sets autoCall and
     * photoEnabled), then location, then initEmergencyData, which the timers and setupMap depend
     * on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configurarLayout(R.layout.activity_emergencia, R.layout.activity_emergencia_accesible)

        // An unconfigured app asks the widget to refresh and closes before any listener or timer
        // is started.
        if (!EncryptedPrefs.getBoolean(this, "configurado", false)) {
            EmergenciaWidgetProvider.requestUpdate(this)
            finish()
            return
        }

        configurarToolbarSegunIntent()

        handleShortcutIntent()
        // Without location permission it only asks. Once granted, onRequestPermissionsResult
        // starts location services.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !PermissionManager.hasLocationPermission(this)
        ) {
            PermissionManager.requestLocationPermissions(this)
        } else {
            updateCoordinatesView(LocationTracker.lastLocation)
            updateCenterView(LocationTracker.lastLocation)
            updateDateView(LocationTracker.lastLocation)
            LocationTracker.addCallback(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                PermissionManager.hasLocationPermission(this)
            ) {
                LocationTracker.checkLocationSettings(this, this)
            }
            if (!ConnectivityChecker.isGpsEnabled(this)) {
                val onOk = DialogInterface.OnClickListener { _, _ ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                ConfirmDialog(
                    this,
                    getString(R.string.atencion),
                    getString(R.string.gps_necesario),
                    getString(R.string.abrir_ajustes),
                    onOk
                ).show()
            }
        }
        // Runs whether or not permission is held, so currentCentro and the start time exist before
        // the timers and the dial path use them.
        initEmergencyData()
        setupMap()
        // Online: optional automatic dialing plus periodic reports. Offline: only the SMS-backup
        // offer, and only when the "backupSmsEmergencia" preference is on.
        if (ConnectivityChecker.isOnline(this)) {
            if (autoCall) startLocationPolling()
            startDataSendingTimer()
        } else {
            if (EncryptedPrefs.getBoolean(applicationContext, "backupSmsEmergencia", false) && backupPending) {
                backupPending = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionManager.requestSmsPermissions(this)
                }
                // Accepting sends the SMS and leaves the dial to onResume through pendingDial.
                // Cancelling dials at once.
                val onOk = DialogInterface.OnClickListener { _, _ ->
                    pendingDial = true
                    sendEmergencyMessage()
                }
                val onCancel = DialogInterface.OnClickListener { _, _ ->
                    dialEmergencyNumber()
                }
                runOnUiThread {
                    ConfirmDialog(
                        this@EmergenciaActivity,
                        getString(R.string.atencion),
                        getString(R.string.mensaje_emergencia_sms),
                        getString(R.string.enviar_sms),
                        onOk,
                        getString(R.string.cancelar),
                        onCancel
                    ).show()
                }
            }
        }
    }

    /**
     * Cancels and clears both timers and removes the tracker and phone callbacks. If the screen
     * closed before initEmergencyData ran, the monitor is null and is skipped.
     */
    override fun onDestroy() {
        phoneStateMonitor?.stopListening()
        LocationTracker.removeCallback(this)
        locationTimer?.apply {
            cancel()
            purge()
            locationTimer = null
        }
        sendTimer?.apply {
            cancel()
            purge()
            sendTimer = null
        }

        // The BRAVORA service is stopped along with this screen, which lets go of its binding.
        this.stopService(Intent(applicationContext, BravoraService::class.java))
        // Unbinds only when a connection was made, which is when bravoraService got set.
        if (bravoraService != null) unbindService(bravoraConnection)

        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Request 10 is the location permission. A grant starts location services and prompts
            // for the GPS settings if GPS is off.
            10 ->  // Location
                if (PermissionManager.hasLocationPermission(this)) {
                    startLocationServices()
                    if (!ConnectivityChecker.isGpsEnabled(this)) {
                        val onOk = DialogInterface.OnClickListener { _, _ ->
                            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                        ConfirmDialog(
                            this,
                            getString(R.string.atencion),
                            getString(R.string.gps_necesario),
                            getString(R.string.abrir_ajustes),
                            onOk
                        ).show()
                    }
                }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag before dialing so each accepted SMS leads to only one deferred dial.
        if (pendingDial) {
            pendingDial = false
            dialEmergencyNumber()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * If permission is missing it asks and returns; the grant path then calls
     * startLocationServices.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // Check permissions for API 23+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionManager.hasLocationPermission(this)) {
                PermissionManager.requestLocationPermissions(this)
                return
            }
        }
        startLocationServices()
    }

    override fun onFailure(requestCode: Int, errorCode: Int) {
        AppLogger.INSTANCE.logDebug(TAG, "ERROR PETICION")
    }

    /**
     * The camera follows only in the standard layout. currentCentro is first recomputed from the
     * tracker's last fix with the no-fix fallback, and updateCenterView then sets it again from
     * this location.
     */
    override fun onLocationChanged(location: Location) {
        if (!modoAccesible) updateMapCamera(location)
        val loc = LocationTracker.lastLocation
        currentCentro = if (loc == null || loc.latitude == 0.0 && loc.longitude == 0.0) {
            CenterRepository.findCenterById(EncryptedPrefs.getInt(this, "ultimoCentro", 0))
        } else {
            CenterRepository.nearestCenter(this, loc.latitude, loc.longitude)
        }
        updateCoordinatesView(location)
        updateCenterView(location)
        updateDateView(location)
    }

    override fun onUsersLoaded(listaUsuarios: ArrayList<*>) {
        // Not used in emergency context
    }

    /**
     * Only the photo upload (request 55) shows a notification; activation reports (50) don't.
     */
    override fun onSuccess(requestCode: Int, resultCode: Int) {
        if (requestCode == 55) {
            NotificationHelper.INSTANCE.showNotification(
                this,
                getString(R.string.imagen_subida),
                getString(R.string.imagen_subida_mensaje),
                NotificationHelper.NotificationChannelId.Acciones.id,
                10
            )
        }
    }

    /**
     * Assigned in onServiceConnected. A non-null value is the sign, used in onDestroy, that the
     * service is bound.
     */
    var bravoraService: BravoraService? = null

    override val requestCode: Int = 3

    companion object {
        private const val TAG = "EmergenciaActivity"
    }

    /**
     * Found views are cached by id; a missing id is not cached and is looked up again on the next
     * call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    override fun obtenerVista(id: Int): View? {
        val cached = viewCache[id]
        if (cached == null) {
            val found = findViewById<View>(id) ?: return null
            viewCache[id] = found
            return found
        }
        return cached
    }
}
