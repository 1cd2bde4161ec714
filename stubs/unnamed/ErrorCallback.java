package unnamed;

/**
 * Stand-in for the cloud-storage client's failure listener (Firebase's OnFailureListener).
 */
public interface ErrorCallback {
    void onError(Exception e);
}
