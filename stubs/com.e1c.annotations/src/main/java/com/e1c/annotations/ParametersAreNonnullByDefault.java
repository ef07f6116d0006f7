// Stand-in for the maker's module com.e1c.annotations.
package com.e1c.annotations;

public @interface ParametersAreNonnullByDefault {
}
