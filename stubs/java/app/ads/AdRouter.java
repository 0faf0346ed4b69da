// Stand-in for the ad/attribution SDK's event router: nothing is sent anywhere; events are only counted
// so the app's calls run (the app reaches it as both AdRouter.INSTANCE and AdRouter.instance).
package app.ads;

import java.util.EnumMap;
import java.util.Map;

public final class AdRouter {
    public static final AdRouter INSTANCE = new AdRouter();
    public static final AdRouter instance = INSTANCE;

    private final Map<AdEvent, Integer> reported = new EnumMap<>(AdEvent.class);

    private AdRouter() {
    }

    public synchronized void reportEvent(AdEvent event) {
        Integer count = reported.get(event);
        reported.put(event, count == null ? 1 : count + 1);
    }

    public synchronized int reportedCount(AdEvent event) {
        Integer count = reported.get(event);
        return count == null ? 0 : count;
    }
}
