/*
 * Exposes the current RemoteConfig to the app through accessors and thumbnail checks. Its single
 * instance registers with ConfigRepository and, on construction, takes the repository's config,
 * loaded from storage or built from defaults. Later reloads reach it through onConfigChanged.
 * refreshConfig only starts a fetch, so new values arrive asynchronously.
 */
package app.config;

import app.file.ui.FileUtils2;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.helper.text.HtmlUtils;

public class RemoteConfigManager implements ConfigRepository.ConfigListener {

    public RemoteConfig config;

    public static final RemoteConfigManager instance = new RemoteConfigManager();

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    public RemoteConfigManager() {
        ConfigRepository.getInstance().addListener(this);
        // Registering first means a config loaded from storage during getConfig is also delivered
        // through onConfigChanged, and the return value then sets the same object.
        config = ConfigRepository.getInstance().getConfig();
    }

    @Override
    public void onConfigChanged(RemoteConfig config) {
        this.config = config;
    }

    public RemoteConfig.ConfigOptions getOptions() {
        return config.conf;
    }

    public int getShowImport() {
        return config.conf.showImport;
    }

    public ThumbConfig getThumbConfig() {
        return config.thumbConfigParsed;
    }

    public int getThumbType() {
        return config.thumbType;
    }

    public ThumbStatus checkPictureThumb(NodeModel node) {
        // A null list, as in the default config, means "not known yet" rather than "no thumbnail".
        if (config.thumbPictures == null) {
            return ThumbStatus.CONFIG_NOT_READY;
        }
        String ext = FileUtils2.getFileExtension(node.filePath);
        // The result depends on the file's extension, e.g. a path ending in .jpg gives HAS_THUMB
        // only if "jpg" is in the list.
        return HtmlUtils.contains(config.thumbPictures, ext) ? ThumbStatus.HAS_THUMB : ThumbStatus.NO_THUMB;
    }

    public ThumbStatus checkVideoThumb(NodeModel node) {
        if (config.thumbVideos == null) {
            return ThumbStatus.CONFIG_NOT_READY;
        }
        String ext = FileUtils2.getFileExtension(node.filePath);
        return HtmlUtils.contains(config.thumbVideos, ext) ? ThumbStatus.HAS_THUMB : ThumbStatus.NO_THUMB;
    }

    public void refreshConfig() {
        ConfigRepository.getInstance().fetchRemoteConfig();
    }

    public int getPrivacyVersion() {
        return config.conf.privacyProtocolVersion;
    }

    public enum ThumbStatus {
        CONFIG_NOT_READY, HAS_THUMB, NO_THUMB
    }
}
