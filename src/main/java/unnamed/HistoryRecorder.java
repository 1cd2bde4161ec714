package unnamed;

/**
 * A snapshot of one overlay taken when a change starts (text edit, drag, style tool). record turns
 * it into one undoable "before to after" step; ProjectChangeNotifier.discard drops it.
 */
public class HistoryRecorder {

    private final ProjectChangeNotifier notifier;
    private final OverlayItem original;
    private final int index;

    HistoryRecorder(ProjectChangeNotifier notifier, OverlayItem original, int index) {
        this.notifier = notifier;
        this.original = original;
        this.index = index;
    }

    /**
     * The overlay as it was when recording started.
     */
    public OverlayItem getOriginal() {
        return original;
    }

    /**
     * Pushes the change from the snapshot to the overlay's current state. A recorder started
     * without an overlay records nothing.
     */
    public void record(OverlayItem overlay) {
        if (original == null || overlay == null) {
            return;
        }
        notifier.recordChange(this, overlay);
    }

    int getIndex() {
        return index;
    }
}
