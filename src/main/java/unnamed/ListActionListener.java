/*
 * Callback through which list rows report an action on an index.
 */
package unnamed;

public interface ListActionListener
{
    void onAction(int index, ListActionType actionType, Object... additionalParams);
}
