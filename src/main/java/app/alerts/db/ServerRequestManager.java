/*
 * Builds JSON request bodies for a center and a location and posts them, encrypted, to that
 * center's server. Each public send method first turns away the default center with an immediate
 * failure callback. Otherwise it joins the identification, device, app and position blocks from
 * buildCommonJson with one block specific to the request type. It then passes the body to one of
 * three senders. Each sender starts a new thread, picks an HTTPS or HTTP uploader from the URL
 * scheme, writes the mode field, the encrypted request and optionally an image, then uploads. Any
 * exception becomes callback.onFailure(apiCode, 1).
 */
package app.alerts.db;

import android.content.Context;
import android.location.Location;

import com.google.firebase.iid.FirebaseInstanceId;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import listeners.ServerRequestCallbacks;
import app.chat.Center;
import app.crypto.Cifrador;
import app.upload.HttpUploader;
import app.upload.HttpsUploader;
import app.upload.MultipartUploader;

/**
 * Centraliza la construcción JSON y el envío HTTP de todas las peticiones
 * al servidor (seguimiento, activación, registro, avisos, SMS).
 */
public final class ServerRequestManager {

    public static final ServerRequestManager INSTANCE = new ServerRequestManager();

    /** Motivo con el que se activa un aviso al servidor. */
    public enum RequestReason {
        /**
         * buildWarningRequest sends the one-letter code as "motivo", not the constant name.
         */
        BACKGROUND("B"),
        NOTIFICACION("F"),
        MANUAL("M"),
        DESDE_AVISO("R");

        @NotNull
        private final String code;

        RequestReason(@NotNull String code) {
            this.code = code;
        }

        @NotNull
        public final String getCode() {
            return code;
        }
    }

    private ServerRequestManager() {}

    // ---------------------------
    // Construcción del JSON
    // ---------------------------

    @NotNull
    private String buildAppJson(@NotNull Context context) {
        String fcmToken;
        // A null token is sent as an empty "code" string so the JSON stays well formed; the
        // non-null case reads the token a second time.
        if (FirebaseInstanceId.getInstance().getToken() == null) {
            fcmToken = "";
        } else {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        }
        DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
        String versionApp = "\"versionApp\":\"" + deviceInfo.getAppVersion(context) + "\"";
        String locale = "\"locale\":\"" + deviceInfo.getLocale(context) + "\"";
        String code = "\"code\":\"" + fcmToken + "\"";
        // The active minutes are written unquoted as a number, and "protocol" is always the fixed
        // text 1.0.
        String active = "\"active\":" + deviceInfo.getConnectedMinutes();
        return "\"app\":{" + versionApp + ",\"protocol\":\"1.0\"," + locale + "," + code + "," + active + "}";
    }

    @NotNull
    private String buildCommonJson(@NotNull Context context, int centerId, @NotNull Location location) {
        // The blocks go in this order: identification, device, app, position. They are joined with
        // commas but not wrapped in braces, so each build*Request adds the outer braces and
        // appends its own block.
        String identification = buildIdentificationJson(context, centerId);
        String device = buildDeviceJson(context);
        String app = buildAppJson(context);
        String position = buildPositionJson(location);
        return identification + "," + device + "," + app + "," + position;
    }

    @NotNull
    private String buildDeviceJson(@NotNull Context context) {
        DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
        // Battery is sent as reported here; unlike the compact location report, 100 is not lowered
        // to 99.
        String battery = "\"battery\":" + deviceInfo.getBatteryLevel(context);
        String system = "\"system\":\"" + deviceInfo.getOsName() + "\"";
        String version = "\"version\":\"" + deviceInfo.getOsVersion() + "\"";
        String brand = "\"brand\":\"" + deviceInfo.getManufacturer() + "\"";
        String model = "\"model\":\"" + deviceInfo.getModel() + "\"";
        String operator = "\"operator\":\"" + deviceInfo.getOperatorName(context) + "\"";
        String intensity = "\"intensity\":" + deviceInfo.getGsmSignal();
        String network = "\"network\":\"" + deviceInfo.getNetworkTypeName(context) + "\"";
        String cellIds = "\"cellIds\":\"" + deviceInfo.getDeviceIdOrEmpty(context) + "\"";
        String date = "\"date\":\"" + deviceInfo.getTimestamp() + "\"";
        return "\"device\":{" + battery + "," + system + "," + version + "," + brand + "," + model + "," + operator + "," + intensity + "," + network + "," + cellIds + "," + date + "}";
    }

    @NotNull
    private String buildIdentificationJson(@NotNull Context context, int centerId) {
        EncryptedPrefs prefs = EncryptedPrefs.INSTANCE;
        // The stored ani string is written without quotes, so it must itself be a valid JSON
        // value; when absent it becomes 0. iden is always written, even when it is 0, unlike the
        // compact report, which leaves it out.
        String ani = "\"ani\":" + prefs.getString2(context, "ani", "0");
        String iden = "\"iden\":" + prefs.getInt2(context, "iden:" + centerId, 0);
        String centre = "\"centre\":" + centerId;
        DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
        // These getter results are placed unquoted as raw JSON values.
        String imei = "\"imei\":" + deviceInfo.getZeroDeviceId(context);
        String imsi = "\"imsi\":" + deviceInfo.getZeroSubscriberId(context);
        return "\"identification\":{" + ani + "," + iden + "," + centre + "," + imei + "," + imsi + "}";
    }

    @NotNull
    private String buildPositionJson(@NotNull Location location) {
        // The date comes from the fix time, not the current time. It is formatted with
        // milliseconds and a numeric zone offset.
        java.text.DateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss.SSSZ", Locale.getDefault());
        Date date = new Date(location.getTime());
        // Coordinates use Java's full double text and are not rounded to five decimals as in the
        // compact report.
        String latitude = "\"latitude\":" + location.getLatitude();
        String longitude = "\"longitude\":" + location.getLongitude();
        String accuracy = "\"accuracy\":" + location.getAccuracy();
        String provider = "\"provider\":\"" + location.getProvider() + "\"";
        // Converts metres per second to km/h: 10 m/s becomes 36.0, written as a double.
        String speed = "\"speed\":" + location.getSpeed() * 3.6;
        // The cast truncates toward zero: a bearing of 271.8 becomes 271.
        String bearing = "\"bearing\":" + (int) location.getBearing();
        String dateString = "\"date\":\"" + format.format(date) + "\"";
        return "\"position\":{" + latitude + "," + longitude + "," + accuracy + "," + provider + "," + speed + "," + bearing + "," + dateString + "}";
    }

    /** JSON de la petición de aviso con el motivo y los canales consultados. */
    @NotNull
    private String buildWarningRequest(@NotNull Context context, int centerId, @NotNull Location location,
                                       @NotNull RequestReason motivo, @NotNull String canalesConsultados) {
        String common = buildCommonJson(context, centerId, location);
        // canalesConsultados is inserted as is between quotes.
        String warningRequest = "\"warningRequest\":{\"motivo\":\"" + motivo.getCode()
                + "\",\"canalConsultado\":\"" + canalesConsultados + "\"}";
        return "{" + common + "," + warningRequest + "}";
    }

    @NotNull
    private String buildActivationRequest(@NotNull Context context, int centerId, @NotNull Location location,
                                          @NotNull String idAviso, @NotNull String push) {
        String common = buildCommonJson(context, centerId, location);
        // uid and status are inserted as is between quotes under the "activation" key.
        String activation = "\"activation\":{\"uid\":\"" + idAviso + "\",\"status\":\"" + push + "\"}";
        return "{" + common + "," + activation + "}";
    }

    @NotNull
    private String buildRegistrationRequest(@NotNull Context context, int centerId, @NotNull Location location,
                                            int tipoRegistro) {
        String common = buildCommonJson(context, centerId, location);
        // Only 1 means automatic; any other value, such as 0 or 2, gives registroManual. The
        // chosen key carries an empty object.
        String tipo = tipoRegistro == 1 ? "registroAutomatico" : "registroManual";
        String registration = "\"" + tipo + "\":{}";
        return "{" + common + "," + registration + "}";
    }

    @NotNull
    private String buildTrackingRequest(@NotNull Context context, int centerId, @NotNull Location location) {
        String common = buildCommonJson(context, centerId, location);
        // An empty "seguimiento" object is the only thing that marks a tracking request.
        return "{" + common + ",\"seguimiento\":{}}";
    }

    @NotNull
    private String buildSmsRequest(@NotNull Context context, int centerId, @NotNull Location location,
                                   @NotNull String phone, @NotNull String prefijo, @NotNull String code) {
        String common = buildCommonJson(context, centerId, location);
        // The encoded code parameter goes in as textoSMS, between the phone number and the prefix.
        String sms = "\"enviarSMS\":{\"numTelefono\":\"" + phone + "\",\"textoSMS\":\"" + code + "\",\"prefijoSMS\":\"" + prefijo + "\"}";
        return "{" + common + "," + sms + "}";
    }

    // ---------------------------
    // Envío HTTP en hilo separado
    // ---------------------------

    /** Envía el request JSON sin imagen. */
    private void sendRequest(@NotNull Context context, @NotNull String url,
                             @NotNull String request, @NotNull ServerRequestCallbacks callback, int apiCode) {
        // The plaintext JSON is logged on the caller's thread before the worker starts.
        AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                "realizarPeticionSinImagen: url: " + url + " -> request: " + request);
        // Each call starts its own thread, so callback methods run on that worker thread, not on
        // the caller's.
        new Thread(() -> {
            try {
                MultipartUploader upload;
                // The scheme is chosen by prefix: "https" uses HttpsUploader, which also takes the
                // context; anything else uses HttpUploader. "Servicios/" is appended directly, so
                // the stored base URL must end with a separator.
                if (url.startsWith("https")) {
                    AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                            "realizarPeticionSinImagen: Realizando peticion por HTTPS");
                    URL connectionUrl = new URL(url + "Servicios/");
                    upload = new HttpsUploader(context, connectionUrl);
                } else {
                    AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                            "realizarPeticionSinImagen: Realizando peticion por HTTP");
                    URL connectionUrl = new URL(url + "Servicios/");
                    upload = new HttpUploader(connectionUrl);
                }
                // modo is always "1"; the encrypted JSON follows under "request".
                upload.writeFormField("modo", "1");
                String encryptedRequest = Cifrador.getInstance(context).cifrar(request);
                upload.writeFormValue("request", encryptedRequest);
                // The request is encrypted a second time only for logging. The loop logs it in
                // 4000-character pieces: a 9500-character text logs two pieces inside the loop and
                // the last 1500 characters after it.
                String line = Cifrador.getInstance(context).cifrar(request);
                // El request cifrado se registra en trozos de 4000 caracteres
                while (line.length() > 4000) {
                    String part = line.substring(0, 4000);
                    AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                            "realizarPeticionSinImagen enviar: " + part);
                    line = line.substring(4000);
                }
                AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                        "realizarPeticionSinImagen enviar: " + line);
                // The outcome is reported through the callback with apiCode from inside the
                // uploader.
                upload.upload(context, callback, apiCode);
            } catch (Exception e) {
                AppLogger.INSTANCE.logError("GestorPeticionServidor",
                        "realizarPeticionSinImagen: " + e.getLocalizedMessage());
                // Any exception, such as a malformed URL or a failed encryption, is reported as
                // failure reason 1 on the worker thread.
                callback.onFailure(apiCode, 1);
            }
        }).start();
    }

    /** Envía el request JSON sin imagen y notifica al terminar. */
    private void sendRequestWithNotify(@NotNull Context context, @NotNull String url,
                                       @NotNull String request, @NotNull ServerRequestCallbacks callback,
                                       int apiCode, boolean fCerrarPantalla) {
        AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                "realizarPeticionSinImagenConNotificar: url: " + url + " -> request: " + request);
        new Thread(() -> {
            try {
                MultipartUploader upload;
                if (url.startsWith("https")) {
                    AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                            "realizarPeticionSinImagenConNotificar: Realizando peticion por HTTPS");
                    URL connectionUrl = new URL(url + "Servicios/");
                    upload = new HttpsUploader(context, connectionUrl);
                } else {
                    AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                            "realizarPeticionSinImagenConNotificar: Realizando peticion por HTTP");
                    URL connectionUrl = new URL(url + "Servicios/");
                    upload = new HttpUploader(connectionUrl);
                }
                upload.writeFormField("modo", "1");
                String encryptedRequest = Cifrador.getInstance(context).cifrar(request);
                upload.writeFormValue("request", encryptedRequest);
                // Same body as sendRequest, but uses uploadAndNotify with fCerrarPantalla, and the
                // encrypted text is not logged in pieces.
                upload.uploadAndNotify(context, callback, apiCode, fCerrarPantalla);
            } catch (Exception e) {
                AppLogger.INSTANCE.logError("GestorPeticionServidor",
                        "realizarPeticionSinImagenConNotificar: " + e.getLocalizedMessage());
                callback.onFailure(apiCode, 1);
            }
        }).start();
    }

    /** Envía el JSON y adjunta una imagen como attach multipart. */
    private void sendRequestWithImage(@NotNull Context context, @NotNull String url,
                                      @NotNull String request, @NotNull File imagen,
                                      @NotNull ServerRequestCallbacks callback, int apiCode) {
        AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                "realizarPeticionConImagen: url: " + url + " -> request: " + request);
        new Thread(() -> {
            try {
                MultipartUploader upload;
                if (url.startsWith("https")) {
                    AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                            "realizarPeticionConImagen: Realizando peticion por HTTPS");
                    URL connectionUrl = new URL(url + "Servicios/");
                    upload = new HttpsUploader(context, connectionUrl);
                } else {
                    AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                            "realizarPeticionConImagen: Realizando peticion por HTTP");
                    URL connectionUrl = new URL(url + "Servicios/");
                    upload = new HttpUploader(connectionUrl);
                }
                upload.writeFormField("modo", "1");
                String encryptedRequest = Cifrador.getInstance(context).cifrar(request);
                upload.writeFormValue("request", encryptedRequest);
                String imageName = imagen.getName();
                // The image part comes after the request field. It is named after the file and
                // always labelled "image/jpg", whatever the file holds.
                upload.writeFile(imagen, imageName, "image/jpg");
                upload.upload(context, callback, apiCode);
            } catch (Exception e) {
                AppLogger.INSTANCE.logError("GestorPeticionServidor",
                        "realizarPeticionConImagen: " + e.getLocalizedMessage());
                callback.onFailure(apiCode, 1);
            }
        }).start();
    }

    // ---------------------------
    // Interfaz pública por tipo
    // ---------------------------

    public void sendWarning(@NotNull Context context, @NotNull Center centro, @NotNull Location location,
                            @NotNull RequestReason motivo, @NotNull String canalesConsultados,
                            @NotNull ServerRequestCallbacks callback, int apiCode, boolean fCerrarPantalla) {
        // For the default center no thread starts, and the callback runs at once on the caller's
        // thread. It gets the same reason 1 that a send failure reports.
        if (centro.getId() == CenterRepository.CenterType.Default.getCode()) {
            callback.onFailure(apiCode, 1);
            return;
        }
        String request = buildWarningRequest(context, centro.getId(), location, motivo, canalesConsultados);
        // Only warnings go through the notify variant, which passes fCerrarPantalla on.
        sendRequestWithNotify(context, centro.getUrl(), request, callback, apiCode, fCerrarPantalla);
    }

    public void sendActivation(@NotNull Context context, @NotNull Center centro, @NotNull Location location,
                               @NotNull String uid, @NotNull String status,
                               @NotNull ServerRequestCallbacks callback, int apiCode) {
        if (centro.getId() == CenterRepository.CenterType.Default.getCode()) {
            callback.onFailure(apiCode, 1);
            return;
        }
        String request = buildActivationRequest(context, centro.getId(), location, uid, status);
        sendRequest(context, centro.getUrl(), request, callback, apiCode);
    }

    public void sendActivationWithImage(@NotNull Context context, @NotNull Center centro, @NotNull Location location,
                                        @NotNull String uid, @NotNull String status, @NotNull File imagen,
                                        @NotNull ServerRequestCallbacks callback, int apiCode) {
        if (centro.getId() == CenterRepository.CenterType.Default.getCode()) {
            callback.onFailure(apiCode, 1);
            return;
        }
        String request = buildActivationRequest(context, centro.getId(), location, uid, status);
        // The body is the same as in sendActivation, with the image attached as a multipart file.
        sendRequestWithImage(context, centro.getUrl(), request, imagen, callback, apiCode);
    }

    public void sendRegistration(@NotNull Context context, @NotNull Center centro, @NotNull Location location,
                                 int tipoRegistro, @NotNull ServerRequestCallbacks callback, int apiCode) {
        if (centro.getId() == CenterRepository.CenterType.Default.getCode()) {
            callback.onFailure(apiCode, 1);
            return;
        }
        // tipoRegistro chooses between the automatic and manual registration keys.
        String request = buildRegistrationRequest(context, centro.getId(), location, tipoRegistro);
        sendRequest(context, centro.getUrl(), request, callback, apiCode);
    }

    public void sendTracking(@NotNull Context context, @NotNull Center centro, @NotNull Location location,
                             @NotNull ServerRequestCallbacks callback, int apiCode) {
        if (centro.getId() == CenterRepository.CenterType.Default.getCode()) {
            callback.onFailure(apiCode, 1);
            return;
        }
        String request = buildTrackingRequest(context, centro.getId(), location);
        sendRequest(context, centro.getUrl(), request, callback, apiCode);
    }

    public void sendSmsValidation(@NotNull Context context, @NotNull Center centro, @NotNull Location location,
                                  @NotNull String numTelefono, @NotNull String prefijo,
                                  @NotNull String codigoCodificado, @NotNull ServerRequestCallbacks callback, int apiCode) {
        // The center id and name are logged before the default-center check, so they are logged
        // even for the default center.
        AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                "realizarPeticionValidacionSMS(" + centro.getId() + ", " + centro.getName() + ")");
        if (centro.getId() == CenterRepository.CenterType.Default.getCode()) {
            AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                    "realizarPeticionValidacionSMS - centro por defecto");
            callback.onFailure(apiCode, 1);
            return;
        }
        AppLogger.INSTANCE.logDebug("GestorPeticionServidor",
                "realizarPeticionValidacionSMS - realizarPeticion");
        String request = buildSmsRequest(context, centro.getId(), location, numTelefono, prefijo, codigoCodificado);
        sendRequest(context, centro.getUrl(), request, callback, apiCode);
    }
}
