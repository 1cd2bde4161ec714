package unnamed;

/**
 * Result of touch event handling.
 */
public enum TouchResult {
    /**
     * Keeps the handler in the dispatcher's active set, so it receives the following move events.
     */
    ACCEPT,
    REJECT
}
