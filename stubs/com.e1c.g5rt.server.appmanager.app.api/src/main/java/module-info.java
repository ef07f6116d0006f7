// Stand-in for the maker's module com.e1c.g5rt.server.appmanager.app.api: the library requires it and uses none of its types.
module com.e1c.g5rt.server.appmanager.app.api {
}
