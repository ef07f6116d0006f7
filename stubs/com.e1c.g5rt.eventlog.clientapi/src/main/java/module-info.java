// Stand-in for the maker's module com.e1c.g5rt.eventlog.clientapi: only the members the library calls.
module com.e1c.g5rt.eventlog.clientapi {
    exports com.e1c.g5rt.eventlog.clientapi;
}
