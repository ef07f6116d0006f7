/*
 * Presents an application id, already serialized to a string, as an IdContext and returns that
 * string unchanged; the factory builds one per request context.
 */
package com.e1c.g5rt.server.appengine.context.internal;

import com.e1c.g5.runtime.core.context.rapi.IdContext;

public class SerializedApplicationIdContext implements IdContext {
    private final String serializedId;

    SerializedApplicationIdContext(String serializedId) {
        this.serializedId = serializedId;
    }

    @Override
    public String getSerializedId() {
        return serializedId;
    }
}
