package listeners;

/**
 * Phone call state changes.
 */
public interface CallStateCallback {
    void onCallStateChanged(int callState);
}
