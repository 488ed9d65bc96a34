/*
 * Narrows SMS Retriever broadcasts to successful ones that carry a message body. It passes the
 * first six-digit number in that body to the listener given at construction; any other broadcast
 * returns without a callback.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listeners.SmsCodeListener;

/**
 * Receives the SMS Retriever broadcast and hands the six-digit validation code found in the
 * message to the code screen.
 */
public final class SmsReceiver extends BroadcastReceiver {

    /**
     * Word boundaries keep longer digit runs out: "Code 123456." yields 123456, while "1234567"
     * yields nothing.
     */
    private static final Pattern codePattern = Pattern.compile("\\b(\\d{6})\\b");

    private final SmsCodeListener listener;

    public SmsReceiver(SmsCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null) {
            return;
        }
        Matcher matcher = codePattern.matcher(message);
        // Only the first match is passed on; a message without one gives no callback.
        if (matcher.find()) {
            this.listener.onCodigoDetectado(matcher.group(1));
        }
    }
}
