package app.alerts.db;

import android.content.Context;
import android.location.Location;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.chat.Center;

/**
 * Construye el JSON compacto con la posición actual y los datos del dispositivo.
 */
public final class LocationReportBuilder {

    public static final LocationReportBuilder INSTANCE = new LocationReportBuilder();

    private static final int TIPO_1 = 1;
    private static final int TIPO_2 = 2;

    private LocationReportBuilder() {}

    /**
     * Construye el JSON con la posición actual y los parámetros asociados.
     *
     * @param context   contexto de la aplicación
     * @param centro    centro al que se envía la posición
     * @param location  última localización conocida
     * @param uidDate   fecha del UID asignado al aviso
     * @return JSON string en formato {@code {"A":N,"B":id,"C":iden,...}}
     */
    @NotNull
    public String buildReport(@NotNull Context context, @NotNull Center centro,
                              @NotNull Location location, @NotNull Date uidDate) {
        Date fechaDispositivo = new Date();
        // M is the device time minus the UID time, in milliseconds, cast to int. It only fits up
        // to about 24.8 days (2^31 ms). Past that the cast wraps and gives a wrong value.
        long diferenciaUID = fechaDispositivo.getTime() - uidDate.getTime();
        String tipo = "\"A\":" + TIPO_1;
        String commonFields = buildCommonFields(context, centro, location, fechaDispositivo);
        String report = ",\"M\":" + (int) diferenciaUID;
        return "{" + tipo + commonFields + report + "}";
    }

    /**
     * Construye un JSON simplificado de posición (tipo 2), sin campo "M".
     *
     * @param context   contexto de la aplicación
     * @param centro    centro al que se envía la posición
     * @param location  última localización conocida
     */
    @NotNull
    public String buildSimpleReport(@NotNull Context context, @NotNull Center centro,
                                    @NotNull Location location) {
        Date fechaDispositivo = new Date();
        String tipo = "\"A\":" + TIPO_2;
        String commonFields = buildCommonFields(context, centro, location, fechaDispositivo);
        return "{" + tipo + commonFields + "}";
    }

    @NotNull
    private String buildCommonFields(@NotNull Context context, @NotNull Center centro,
                                     @NotNull Location location, @NotNull Date fechaDispositivo) {
        String centerField = ",\"B\":" + centro.getId();
        int iden = EncryptedPrefs.INSTANCE.getInt2(context, "iden:" + centro.getId(), 0);
        // C is left out entirely when no iden is stored for this centre, so readers must treat C
        // as optional.
        String idenField = iden != 0 ? ",\"C\":" + iden : "";
        int bateria = DeviceInfo.INSTANCE.getBatteryLevel(context);
        // Full charge is reported as 99, so D never reads 100.
        if (bateria == 100) {
            bateria = 99;
        }
        java.text.DateFormat formatFecha = new java.text.SimpleDateFormat("yyyyMMddHHmmssZ", Locale.getDefault());
        String fecha = formatFecha.format(fechaDispositivo);
        Locale locale = Locale.US;
        // Locale.US forces "." as the decimal separator. With five decimals, 40.416775 becomes
        // "40.41678".
        String format = "%.5f";
        Object[] arrayOfObject = new Object[] { Double.valueOf(location.getLatitude()) };
        String latStr = String.format(locale, format, Arrays.copyOf(arrayOfObject, 1));
        arrayOfObject = new Object[] { Double.valueOf(location.getLongitude()) };
        String lngStr = String.format(locale, format, Arrays.copyOf(arrayOfObject, 1));
        arrayOfObject = new Object[] { Float.valueOf(location.getAccuracy()) };
        String precisionStr = String.format(locale, format, Arrays.copyOf(arrayOfObject, 1));
        // This converts m/s to km/h and truncates, then caps the result at 999. 300 m/s gives
        // 1080, sent as 999.
        int velocidad = (int) (location.getSpeed() * 3.6);
        int max = velocidad;
        if (velocidad > 999) {
            max = 999;
        }
        String parte1 = centerField + idenField;
        // L is the age of the fix in milliseconds at build time (device time minus fix time), cast
        // to int.
        String parte2 = ",\"D\":" + bateria + ",\"E\":\"" + fecha + "\",\"F\":\"" + latStr + "\",\"G\":\"" + lngStr + "\",\"H\":\"" + precisionStr + "\",\"I\":" + max + ",\"J\":" + (int) location.getBearing() + ",\"L\":" + (int) (fechaDispositivo.getTime() - location.getTime());
        return parte1 + parte2;
    }
}
