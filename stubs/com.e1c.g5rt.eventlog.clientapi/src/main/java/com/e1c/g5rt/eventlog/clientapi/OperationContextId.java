// Stand-in for the maker's module com.e1c.g5rt.eventlog.clientapi.
package com.e1c.g5rt.eventlog.clientapi;

/**
 * Identifies the event log operation a request belongs to.
 */
public final class OperationContextId {
}
