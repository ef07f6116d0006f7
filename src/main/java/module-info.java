/**
 * Exports the public request context package, keeps the internal implementations unexported, and
 * requires the runtime, identity, event log and Spring modules they use.
 */
module com.e1c.g5rt.server.appengine.context {
    exports com.e1c.g5rt.server.appengine.context;
    // Opened for reflection so that Spring and the lifecycle module can create the package-private
    // components.
    opens com.e1c.g5rt.server.appengine.context.internal to spring.context, spring.beans, spring.core, com.e1c.chassis.app.lifecycle;
    requires transitive com.e1c.g5rt.appengine.core.context.rapi;
    requires transitive com.e1c.g5rt.appengine.core.variant.shared;
    requires transitive com.e1c.g5rt.server.appmanager.app.api;
    requires com.e1c.g5rt.utils.crypto;
    requires transitive com.e1c.g5rt.utils.common;
    requires com.e1c.annotations;
    requires com.e1c.g5rt.core;
    requires com.e1c.g5rt.bytes;
    requires spring.beans;
    requires spring.context;
    requires spring.core;
    requires com.google.common;
    requires org.slf4j;
    requires transitive com.e1c.g5rt.eventlog.clientapi;
}
