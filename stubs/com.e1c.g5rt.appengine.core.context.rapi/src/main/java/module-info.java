// Stand-in for the maker's module com.e1c.g5rt.appengine.core.context.rapi: only the members the
// library calls.
module com.e1c.g5rt.appengine.core.context.rapi {
    exports com.e1c.g5.runtime.core.context.rapi;
    requires transitive com.e1c.g5rt.appengine.core.variant.shared;
    requires transitive com.e1c.g5rt.eventlog.clientapi;
    // The library uses org.threeten.bp without a requires of its own.
    requires transitive org.threeten.bp;
}
