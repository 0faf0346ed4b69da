/*
 * Holds the remote configuration and its copy stored in SharedPrefs. getConfig loads lazily:
 * stored JSON is decoded into RemoteConfig, its thumbnail rules are unpacked, listeners are
 * notified and the skipped-hash list goes to TransferStep. With nothing stored, a default config
 * is built. fetchRemoteConfig saves the fetched data and reloads, so listeners see each fresh
 * config.
 */
package app.config;

import android.text.TextUtils;

import app.backup.SharedPrefs;
import transport.step.TransferStep;
import app.net.api.ResultCallback;
import app.common.network.JsonObjectResponse;
import app.cloud.client.sdk.util.ConfigCodec;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConfigRepository {

    public static final ConfigRepository INSTANCE = new ConfigRepository();

    public RemoteConfig config;

    public interface ConfigListener {
        void onConfigChanged(RemoteConfig config);
    }

    public static ConfigRepository getInstance() {
        return INSTANCE;
    }

    /**
     * A HashSet keeps one entry per listener, and the notification order is not defined.
     */
    public Set<ConfigListener> listeners = new HashSet<>();

    public RemoteConfig getConfig() {
        loadLocalConfig();
        return config;
    }

    public final void loadLocalConfig() {
        // Once loaded, config is reused; saveResponse nulls it to force a reload.
        if (config != null) {
            return;
        }
        String configStr = SharedPrefs.getString("key.cloud.config", "");
        if (!TextUtils.isEmpty(configStr)) {
            config = ConfigCodec.decode(configStr, RemoteConfig.class);
            config.parseThumbConfig();
            // Listeners are notified only on a load from storage, not when falling back to
            // defaults.
            notifyListeners();
            List<String> values = config.filterBhashVerifyScids;
            // A config without this list leaves TransferStep's earlier list in place.
            if (values != null) {
                TransferStep.skippedHashes = values;
            }
        } else {
            // Defaults come from the ConfigOptions initialisers, so isGlobal, showImport and
            // showBuy are 1, and the thumbnail lists stay null.
            config = new RemoteConfig();
            config.conf = new RemoteConfig.ConfigOptions();
        }
    }

    public ConfigRepository() {
    }

    public void addListener(ConfigListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public final void notifyListeners() {
        if (listeners != null) {
            for (ConfigListener configListener : listeners) {
                configListener.onConfigChanged(config);
            }
        }
    }

    public void fetchRemoteConfig() {
        ConfigApi.fetchConfig(new ResultCallback<JsonObjectResponse>() {
            @Override
            public void onSuccess(JsonObjectResponse response) {
                try {
                    ConfigRepository.applyResponse(ConfigRepository.this, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFailure(int code, String message) {
                // On failure nothing is saved, and the current config stays.
                return true;
            }
        });
    }

    public static void applyResponse(ConfigRepository repository, JsonObjectResponse response) {
        repository.saveResponse(response);
    }

    public final void saveResponse(JsonObjectResponse response) {
        SharedPrefs.putString("key.cloud.config", response.data.toString());
        this.config = null;
        loadLocalConfig();
    }
}
