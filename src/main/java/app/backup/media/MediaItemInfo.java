/*
 * Serializable display model for one media entry in a grouped list, with selection, visibility, up
 * to four thumbnail ids and a per-index URI cache. Items sort by groupId and then by sortIndex
 * within a group, while equality and hashing use mediaId alone.
 */
package app.backup.media;

import android.provider.MediaStore;
import android.text.TextUtils;

import app.common.dialog.AppUtils;

import java.io.Serializable;
import java.util.HashMap;

public class MediaItemInfo implements Serializable, Comparable<MediaItemInfo> {

    /**
     * 该分组的组号
     */
    public int groupId = Integer.MIN_VALUE;
    public String displayName = "";
    public String mediaId = "";
    public String filePath = "";
    public int mediaType = 0;
    public CharSequence title = "";
    /**
     * 是否已被选中
     */
    public boolean selected = false;
    /** 默认该item在同group内的排序号(从0开始) */
    public int sortIndex = 0;
    /** 该Item是否可见(向客户端显示出来) */
    public boolean visible = true;

    /** 缩略图资源ID */
    public int thumbId0 = -1; // 第0张照片
    /** the second thumbnail resource id. */
    public int thumbId1 = -1; // 第1张照片
    public int thumbId2 = -1; // 第2张照片
    public int thumbId3 = -1; // 第3张照片
    /** cached thumbnail uris by index. */
    public HashMap<Integer, String> thumbUriCache = new HashMap<Integer, String>();
    public long fileSize = 0L;
    /** content mime type, optional. */
    public String mimeType = null;

    @Override
    public int compareTo(MediaItemInfo another) {
        // Equal groupIds compare by sortIndex, otherwise by groupId; e.g. (group 1, index 5) sorts
        // before (group 2, index 0). Both ints are widened to long for compareLongs.
        if (this.groupId == another.groupId) {
            return AppUtils.compareLongs(this.sortIndex, another.sortIndex);
        } else {
            return AppUtils.compareLongs(this.groupId, another.groupId);
        }
    }

    /**
     * 返回编号为index的缩略图URI，用以加载图像
     * @param index 编号, 0 ~ 3
     * @return 返回图像URI 或空
     */
    public String getThumbnailUri(int index) {
        // A cached URI for the index wins over the computed one; this method never fills the
        // cache.
        String cache = this.thumbUriCache.get(index);
        if (cache != null) return cache;

        // Without a mime type, the result is an empty string rather than null.
        if (TextUtils.isEmpty(this.mimeType)) return "";

        // Any mime type starting with video/ uses the video table and everything else uses the
        // image table. Any index other than 0 to 2, including negatives, falls to thumbId3. E.g.
        // image/jpeg, index 1, thumbId1 42 gives the images content URI + "/42".
        if (this.mimeType.startsWith("video/")) {
            if (index == 0) {
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + this.thumbId0;
            } else if (index == 1) {
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + this.thumbId1;
            } else if (index == 2) {
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + this.thumbId2;
            } else {
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + this.thumbId3;
            }
        } else {
            if (index == 0) {
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + this.thumbId0;
            } else if (index == 1) {
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + this.thumbId1;
            } else if (index == 2) {
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + this.thumbId2;
            } else {
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + this.thumbId3;
            }
        }
    }

    /**
     * 以mediaId来判定该对象是否相同
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || MediaItemInfo.class != o.getClass())
            return false;

        MediaItemInfo that = (MediaItemInfo) o;
        // mediaId defaults to an empty string, so two items that never set it compare equal.
        return this.mediaId.equals(that.mediaId);
    }

    @Override
    public int hashCode() {
        return this.mediaId.hashCode();
    }
}
