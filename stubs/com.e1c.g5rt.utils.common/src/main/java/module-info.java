// Stand-in for the maker's module com.e1c.g5rt.utils.common: only the members the library calls.
module com.e1c.g5rt.utils.common {
    exports com.e1c.g5rt.utils.common;
}
