// Stand-in for the maker's module com.e1c.annotations: only the members the library calls.
module com.e1c.annotations {
    exports com.e1c.annotations;
    // The library uses @GuardedBy without a requires of its own.
    requires transitive jcip.annotations;
}
