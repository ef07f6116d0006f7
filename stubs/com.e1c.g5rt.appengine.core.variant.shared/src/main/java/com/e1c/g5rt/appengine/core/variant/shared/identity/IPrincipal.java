// Stand-in for the maker's module com.e1c.g5rt.appengine.core.variant.shared.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

/**
 * The client a request runs for.
 */
public interface IPrincipal {

    String getName();
}
