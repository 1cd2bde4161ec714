package unnamed;

/**
 * Stand-in for the cloud-storage client's download result (Firebase's FileDownloadTask snapshot).
 */
public class DownloadResponse {

    public static class DownloadPayload {
    }
}
