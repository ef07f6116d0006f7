// Stand-in for the maker's module com.e1c.g5rt.utils.crypto: the library requires it and uses none of its types.
module com.e1c.g5rt.utils.crypto {
}
