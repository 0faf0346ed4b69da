/*
 * Keeps the cloud config in memory and in SharedPrefs under one key. fetchConfig requests it from
 * CloudConfigApi. On success the raw data JSON is saved, the cached object is dropped and
 * loadConfig re-parses it, then listeners are notified and TransferStep.skippedHashes is updated.
 * getConfig loads lazily from the saved JSON, or falls back to an empty config with default
 * switches.
 */
package com.qihoo.cloudisk.config.system_cofig;

import android.text.TextUtils;

import app.backup.SharedPrefs;
import transport.step.TransferStep;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.JsonModel;
import com.qihoo.cloudisk.sdk.utils.JsonUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 配置存储和更新
 */
public class CloudConfigStore {
    private static final CloudConfigStore INSTANCE = new CloudConfigStore();

    /**
     * A set, so adding the same listener twice registers it once; entries are never removed.
     */
    private Set<ConfigListener> listeners = new HashSet<>();
    private CloudConfig config;

    static CloudConfigStore getInstance() {
        return INSTANCE;
    }

    private CloudConfigStore() {
    }

    public void fetchConfig() {
        CloudConfigApi.fetchSysConfig(new ResultCallback<JsonModel>() {
            @Override
            public boolean onFailure(int errcode, String errorMsg) {
                // Failures are not handled here; the previously saved config stays in use.
                return true;
            }

            @Override
            public void onSuccess(JsonModel model) {
                try {
                    onConfigFetched(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onConfigFetched(JsonModel model) {
        SharedPrefs.putString("key.cloud.config", model.data.toString());
        config = null;
        loadConfig();
    }

    private void loadConfig() {
        // The cached object short-circuits loading; onConfigFetched clears it first to force a
        // re-parse.
        if (config != null) {
            return;
        }
        String json = SharedPrefs.getString("key.cloud.config", "");
        if (!TextUtils.isEmpty(json)) {
            this.config = JsonUtils.fromJson(json, CloudConfig.class);
            this.config.parseThumbConfig();
            notifyListeners();
            // An absent list keeps whatever skippedHashes already holds.
            if (config.filterBhashVerifyScids != null) {
                TransferStep.skippedHashes = config.filterBhashVerifyScids;
            }
        } else {
            // Nothing has been saved yet, so a default config with default switches is used and
            // listeners are not notified.
            this.config = new CloudConfig();
            this.config.switches = new CloudConfig.CloudSwitches();
        }
    }

    private void notifyListeners() {
        if (listeners != null) {
            for (ConfigListener listener : listeners) {
                listener.onConfigChanged(config);
            }
        }
    }

    public CloudConfig getConfig() {
        loadConfig();
        return config;
    }

    public void addListener(ConfigListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public interface ConfigListener {
        void onConfigChanged(CloudConfig config);
    }
}
