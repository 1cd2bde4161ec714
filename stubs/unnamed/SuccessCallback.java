package unnamed;

/**
 * Stand-in for the cloud-storage client's success listener (Firebase's OnSuccessListener).
 */
public interface SuccessCallback<T> {
    void onSuccess(T result);
}
