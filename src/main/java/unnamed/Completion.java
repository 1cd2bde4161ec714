package unnamed;

/**
 * Callback of a background load. EditorState calls onSuccess or onFailure once the load ends, which
 * may be later than the call that started it (a URL load). Callers that only care about a finished
 * swap override onComplete, which onSuccess calls.
 */
public class Completion {

    public void onSuccess() {
        onComplete();
    }

    public void onFailure() {
    }

    /**
     * Runs after a successful load, once the new background is in place.
     */
    public void onComplete() {
    }
}
