// Stand-in for the maker's module com.e1c.g5rt.utils.common.
package com.e1c.g5rt.utils.common;

/**
 * Argument checks that throw IllegalArgumentException.
 */
public final class G5Preconditions {

    private G5Preconditions() {
    }

    public static void checkArgumentNotNull(Object argument) {
        if (argument == null) {
            throw new IllegalArgumentException("Argument must not be null"); //$NON-NLS-1$
        }
    }

    public static void checkArgumentsNotNull(Object... arguments) {
        for (Object argument : arguments) {
            checkArgumentNotNull(argument);
        }
    }
}
