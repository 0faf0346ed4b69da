/*
 * Keeps a shared set of TrafficTracked instances. register and unregister both lock on the set
 * itself, so calls from different threads don't interleave, and registering the same instance
 * twice leaves a single entry.
 */
package net.dalvebex;

import java.util.HashSet;
import java.util.Set;

/**
 * 流量追踪类已注册的实例
 * 线程安全
 */
public final class TrackedRegistry {


    public static final Set<TrafficTracked> tracked = new HashSet<TrafficTracked>();


    /**
     * 注册TrafficTracked的供统计的实例
     *
     * @param tracker 需要注册的实例
     */
    public static void register(TrafficTracked tracker) {
        synchronized (tracked) {
            tracked.add(tracker);
        }
    }

    /**
     * 注销TrafficTracked的实例
     *
     * @param tracker 需要注销的实例
     */
    public static void unregister(TrafficTracked tracker) {
        synchronized (tracked) {
            tracked.remove(tracker);
        }
    }

}
