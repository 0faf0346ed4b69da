// Stand-in for the cloud-disk API server: methods of parts G/H/J (helper "gshj" fills this file; see /work/notes/server.md).
package cloudserver;

/** Hook for the methods helper "gshj" serves; NONE means "not mine". */
final class GshjMethods {
    static final Object NONE = new Object();

    private GshjMethods() {
    }

    static Object call(Methods methods, Store store, String method, Request r) {
        return NONE;
    }
}
