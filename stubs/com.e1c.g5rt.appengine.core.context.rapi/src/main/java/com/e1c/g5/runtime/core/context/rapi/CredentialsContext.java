// Stand-in for the maker's module com.e1c.g5rt.appengine.core.context.rapi.
package com.e1c.g5.runtime.core.context.rapi;

/**
 * The credentials a request came with.
 */
public interface CredentialsContext {

    String getUserName();

    String getPassword();
}
