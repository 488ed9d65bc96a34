package listeners;

/**
 * Receives the validation code sent by SMS.
 */
public interface ValidationCallback {
    void guardarCodigoEnviado(String codigoEnviado);
}
