package app.alerts.db;

import android.content.Context;
import android.telephony.SmsManager;

import app.chat.Contact;

/**
 * Sends SMS and counts them toward the month's quota ("backupLimiteSms").
 */
public final class SmsSender {

    public static final SmsSender INSTANCE = new SmsSender();
    public static final SmsSender instance = INSTANCE;

    private SmsSender() {
    }

    /** True while fewer SMS than the monthly limit were sent this month. */
    public static boolean hasSmsQuota(Context context) {
        EncryptedPrefs prefs = EncryptedPrefs.INSTANCE;
        // 30 is the limit the backup screen shows when none is stored.
        return prefs.getSmsSentThisMonth(context) < prefs.getInt2(context, "backupLimiteSms", 30);
    }

    /**
     * Sends the text to the number and counts it. Without the SEND_SMS permission nothing is sent.
     * Every caller passes false as the last argument, and nothing in the tree says what true would
     * do, so it is not read.
     */
    public static void sendSms(Context context, String numero, String texto, boolean flag) {
        if (!PermissionManager.INSTANCE.hasSmsPermission(context)) {
            return;
        }
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendMultipartTextMessage(numero, null, smsManager.divideMessage(texto), null, null);
        EncryptedPrefs.INSTANCE.incrementSmsCount(context);
    }

    /** Sends the text to every stored contact. */
    public static void sendToContacts(Context context, String texto) {
        for (Contact contacto : ContactStore.INSTANCE.getAll(context)) {
            sendSms(context, contacto.getNumeroTelefono(), texto, false);
        }
    }
}
