/*
 * Two identities are equal exactly when their tokens are equal, and hashCode uses the token's
 * hash, so equal identities hash alike.
 */
package unnamed;

import android.os.IBinder;

/**
 * Window identity by the window token.
 */
class WindowIdentityImpl implements WindowIdentity {

    private final IBinder token;

    WindowIdentityImpl(IBinder token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WindowIdentityImpl && ((WindowIdentityImpl) o).token.equals(token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }
}
