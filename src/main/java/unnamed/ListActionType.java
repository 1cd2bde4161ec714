package unnamed;

/**
 * Tells a ListActionListener which part of a list item triggered the action.
 */
public enum ListActionType
{
    ITEM, // click on item itself
    IMAGE, // click on image in item
    DELETE, // delete action
    ADD
}
