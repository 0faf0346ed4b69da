// Stand-in for the cloud-disk API server: methods of parts L/M/N (helper "me" fills this file; see /work/notes/server.md).
package cloudserver;

/** Hook for the methods helper "me" serves; NONE means "not mine". */
final class MeMethods {
    static final Object NONE = new Object();

    private MeMethods() {
    }

    static Object call(Methods methods, Store store, String method, Request r) {
        return NONE;
    }
}
