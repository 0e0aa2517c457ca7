package network;

/**
 * Receives the body of a finished request on the main thread, or null when it failed.
 */
public interface CzAsyncHttpListener {
    void onComplete(String content);
}
