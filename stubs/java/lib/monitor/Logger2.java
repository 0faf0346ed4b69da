// Stand-in for the monitoring library's logger: the library can't be had; init does nothing.
package lib.monitor;

public final class Logger2 {
    private Logger2() {
    }

    public static void init() {
    }
}
