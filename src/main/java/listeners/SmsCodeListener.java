package listeners;

/**
 * Receives the validation code read from an incoming SMS.
 */
public interface SmsCodeListener {
    void onCodigoDetectado(String codigo);
}
