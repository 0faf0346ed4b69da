/*
 * Singleton read-side view of the cloud config. On construction it registers with CloudConfigStore
 * and takes the store's current config. Afterwards each onConfigChanged replaces that reference,
 * so the getters read the most recently parsed config. refresh only starts a fetch, and its result
 * arrives through that callback.
 */
package com.qihoo.cloudisk.config.system_cofig;

import app.file.ui.FileUtils2;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.privelin.utils.HtmlTextUtils;

/**
 * 云端配置的访问入口
 */
public class CloudConfigManager implements CloudConfigStore.ConfigListener {
    private static final CloudConfigManager INSTANCE = new CloudConfigManager();

    private CloudConfig config;

    /**
     * Registering before getConfig lets this instance receive the notification that getConfig may
     * fire while it loads saved JSON.
     */
    private CloudConfigManager() {
        CloudConfigStore.getInstance().addListener(this);
        this.config = CloudConfigStore.getInstance().getConfig();
    }

    public static CloudConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * 刷新远程配置
     */
    public void refresh() {
        CloudConfigStore.getInstance().fetchConfig();
    }

    public int getShowImport() {
        return config.switches.showImport;
    }

    /**
     * 未读取到数据时返回0
     */
    public int getPrivacyProtocolVersion() {
        return config.switches.privacyProtocolVersion;
    }

    public ThumbRuleConfig getThumbRules() {
        return config.thumbRules;
    }

    public int getThumbType() {
        return config.thumbType;
    }

    /**
     * A null extension list means no config has been parsed yet. Otherwise the result is HAS_THUMB
     * when HtmlTextUtils.contains finds the file's extension in thumbPictures, and NO_THUMB when
     * it does not.
     */
    public ThumbConfigState getPictureThumbState(NodeModel model) {
        if (config.thumbPictures == null) {
            return ThumbConfigState.CONFIG_NOT_READY;
        } else {
            String ext = FileUtils2.getFileExtension(model.filePath);
            if (HtmlTextUtils.contains(config.thumbPictures, ext)) {
                return ThumbConfigState.HAS_THUMB;
            } else {
                return ThumbConfigState.NO_THUMB;
            }
        }
    }

    /**
     * Same three-way check as for pictures, made against thumbVideos.
     */
    public ThumbConfigState getVideoThumbState(NodeModel model) {
        if (config.thumbVideos == null) {
            return ThumbConfigState.CONFIG_NOT_READY;
        } else {
            String ext = FileUtils2.getFileExtension(model.filePath);
            if (HtmlTextUtils.contains(config.thumbVideos, ext)) {
                return ThumbConfigState.HAS_THUMB;
            } else {
                return ThumbConfigState.NO_THUMB;
            }
        }
    }

    @Override
    public void onConfigChanged(CloudConfig config) {
        this.config = config;
    }

    public static enum ThumbConfigState {
        CONFIG_NOT_READY,
        HAS_THUMB,
        NO_THUMB
    }

    public CloudConfig.CloudSwitches getSwitches() {
        return config.switches;
    }
}
