// Stand-in for the cloud-disk API server: the tests' controls over the transfer calls (a slow link that holds calls, a stored block gone bad, call counts).
package cloudserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The transfer methods themselves (MSync.getDownloadInfo, Download.getMetaInfo/downloadBlock, Upload.*) are
 * answered by {@link Methods}. This file adds what a test of the transfer list needs from the far end:
 * calls that wait while the link is "held" (a transfer then stays in progress until {@link #release}),
 * a stored block whose bytes no longer match its hash, and how often a method was called.
 */
public final class DownloadMethods {
    private static final long MAX_HOLD_MS = 30000; // a held call never waits longer: no test can hang on it

    private static final class State {
        final Set<String> held = new HashSet<>();
        final Map<String, Integer> calls = new HashMap<>();
    }

    private static final Map<Store, State> states = new WeakHashMap<>();

    private static State state(Store store) {
        synchronized (states) {
            return states.computeIfAbsent(store, s -> new State());
        }
    }

    /** Calls of these methods wait (without blocking the other calls) until {@link #release}. */
    public static void hold(CloudServer server, String... methods) {
        synchronized (server.store) {
            for (String m : methods) {
                state(server.store).held.add(m);
            }
        }
    }

    public static void release(CloudServer server) {
        synchronized (server.store) {
            state(server.store).held.clear();
            server.store.notifyAll();
        }
    }

    public static int calls(CloudServer server, String method) {
        synchronized (server.store) {
            return state(server.store).calls.getOrDefault(method, 0);
        }
    }

    /** The stored bytes of the file's block (1-based index) change; the block keeps its recorded hash. */
    public static void damageBlock(CloudServer server, CloudServer.Account account, String path, int index) {
        synchronized (server.store) {
            Store.Node node = server.store.find(server.store.usersByQid.get(account.qid), path);
            Store.Block block = node.blob.blocks.get(index - 1);
            node.blob.data[(int) block.offset] ^= 0x5a;
        }
    }

    /** The file goes to the recycle bin, as when another device deletes it. */
    public static void removeFile(CloudServer server, CloudServer.Account account, String path) {
        synchronized (server.store) {
            Store.User user = server.store.usersByQid.get(account.qid);
            server.store.recycle(user, server.store.find(user, path));
        }
    }

    /** How often the app asked for this block (1-based index) of the file. */
    public static int blockCalls(CloudServer server, CloudServer.Account account, String path, int index) {
        synchronized (server.store) {
            Store.Node node = server.store.find(server.store.usersByQid.get(account.qid), path);
            return calls(server, "Download.downloadBlock " + node.blob.blocks.get(index - 1).hash);
        }
    }

    /** Runs first in Methods.call, holding the store's lock: counts the call and waits while it is held. */
    static void before(Store store, String method, Request r) {
        State state = state(store);
        state.calls.merge(method, 1, Integer::sum);
        if ("Download.downloadBlock".equals(method)) {
            state.calls.merge(method + " " + r.get("bhash", ""), 1, Integer::sum);
        }
        long deadline = System.currentTimeMillis() + MAX_HOLD_MS;
        try {
            while (state.held.contains(method) && System.currentTimeMillis() < deadline) {
                store.wait(100); // gives up the lock while waiting
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
