package unnamed;

/**
 * Identifies the window a view is attached to; two identities are equal for the same window.
 */
interface WindowIdentity {
}
