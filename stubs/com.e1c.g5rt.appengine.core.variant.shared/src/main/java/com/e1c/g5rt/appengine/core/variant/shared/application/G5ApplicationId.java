// Stand-in for the maker's module com.e1c.g5rt.appengine.core.variant.shared.
package com.e1c.g5rt.appengine.core.variant.shared.application;

/**
 * Application id. Equal ids are equal keys.
 */
public record G5ApplicationId(String id) {

    public String serializeToString() {
        return id;
    }
}
