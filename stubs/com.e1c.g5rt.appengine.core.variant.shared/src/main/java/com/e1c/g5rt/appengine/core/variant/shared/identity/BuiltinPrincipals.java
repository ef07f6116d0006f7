// Stand-in for the maker's module com.e1c.g5rt.appengine.core.variant.shared.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

/**
 * Principals known to the runtime itself.
 */
public final class BuiltinPrincipals {
    private static final IPrincipal SYSTEM = () -> "system"; //$NON-NLS-1$

    private BuiltinPrincipals() {
    }

    /**
     * The principal of system tasks.
     */
    public static IPrincipal system() {
        return SYSTEM;
    }
}
