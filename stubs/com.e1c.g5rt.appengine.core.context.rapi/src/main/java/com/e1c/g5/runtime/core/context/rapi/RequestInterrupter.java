// Stand-in for the maker's module com.e1c.g5rt.appengine.core.context.rapi.
package com.e1c.g5.runtime.core.context.rapi;

/**
 * Interrupts the request it was handed with.
 */
public interface RequestInterrupter {

    void interrupt();
}
