package listeners;

/**
 * Result of a request to a centre server.
 */
public interface ServerRequestCallbacks {
    void onFailure(int requestCode, int errorCode);

    void onSuccess(int requestCode, int resultCode);
}
