package app.cloud.transfer;

import android.util.SparseArray;

/**
 * One CloudApi per space: 4 is the safe box, every other value my files (space 0).
 */
public final class CloudApiHolder {
    public static final SparseArray<CloudApi> instances = new SparseArray<>();

    private CloudApiHolder() {
    }

    public static synchronized CloudApi getInstance(int space) {
        int key = space == 4 ? 4 : 0;
        CloudApi api = instances.get(key);
        if (api == null) {
            api = new CloudApi(key);
            instances.put(key, api);
        }
        return api;
    }
}
