package listeners;

/**
 * Receives the validation code read from an incoming SMS.
 */
public interface CallbackListener {
    void onCodigoDetectado(String codigo);
}
