// Stand-in for the maker's module com.e1c.g5rt.appengine.core.context.rapi.
package com.e1c.g5.runtime.core.context.rapi;

/**
 * A serialized id.
 */
public interface IdContext {

    String getSerializedId();
}
