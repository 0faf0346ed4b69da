/*
 * Describes one cloud file or folder as Gson reads it from server JSON, plus a few fields used
 * only for display. A static block builds four sentinel folders at "/", and isRootNode,
 * isUnderRoot and filter judge nodes by path, nid and type. equals and hashCode look only at nid,
 * so ROOT_NODE and FILE_CATEGORY, both nid "0", are equal and hash alike. getFileName,
 * getDownloadPath and getDownloadPathOld derive names and local paths from filePath.
 */
package com.qihoo.cloudisk.sdk.net.model.node;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class NodeModel extends NetModel implements Serializable, Cloneable {
    public static final NodeModel ROOT_NODE;
    public static final NodeModel SHARE_ROOT_NODE;
    /**
     * The root folder path without a node id: the local cache lists the root through it.
     */
    public static final NodeModel NULL_NODE;
    /**
     * Marks the file-category header row of the file list (a folder at the root path).
     */
    public static final NodeModel FILE_CATEGORY;

    static {
        // All four sentinels are folders at "/" with an empty ownerQid, so only the nid tells them
        // apart, and nid is what equals compares.
        ROOT_NODE = new NodeModel();
        ROOT_NODE.nid = "0";
        ROOT_NODE.type = 1;
        ROOT_NODE.filePath = File.separator; // 根节点的名字为"/"

        ROOT_NODE.ownerQid = "";

        // nid "-1" keeps the share root unequal to ROOT_NODE and makes isRootNode return false for
        // it.
        SHARE_ROOT_NODE = new NodeModel();
        SHARE_ROOT_NODE.nid = "-1";
        SHARE_ROOT_NODE.type = 1;
        SHARE_ROOT_NODE.filePath = File.separator; // 根节点的名字为"/"
        SHARE_ROOT_NODE.ownerQid = "";

        NULL_NODE = new NodeModel();
        NULL_NODE.nid = "";
        NULL_NODE.type = 1;
        NULL_NODE.filePath = File.separator;
        NULL_NODE.ownerQid = "";

        // Same nid, type and path as ROOT_NODE, so isRootNode returns true for it and equals
        // matches it; only a reference check such as == separates the two.
        FILE_CATEGORY = new NodeModel();
        FILE_CATEGORY.nid = "0";
        FILE_CATEGORY.type = 1;
        FILE_CATEGORY.filePath = File.separator;
        FILE_CATEGORY.ownerQid = "";
    }

    /**
     * Calls equals on the root's values, so a node whose filePath or nid is null just yields
     * false.
     */
    public static boolean isRootNode(NodeModel node) {
        if (node == null) {
            return false;
        }

        return ROOT_NODE.filePath.equals(node.filePath)
                && ROOT_NODE.nid.equals(node.nid)
                && node.isDir() == ROOT_NODE.isDir();
    }

    /**
     * Drops the first and last characters and checks that no "/" remains: "/docs/" becomes "docs"
     * and gives true, while "/docs/a.txt" becomes "docs/a.tx" and gives false. A path too short to
     * strip, such as "", throws inside the try and gives true.
     */
    public static boolean isUnderRoot(NodeModel node) {
        if (isRootNode(node))
            return false;

        String fullPath = node.filePath;
        try {
            fullPath = fullPath.substring(1, fullPath.length() - 1);
            return !fullPath.contains("/");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Removes in place each node whose path equals "/.360SysLib/" ignoring case; the iterator's
     * remove avoids ConcurrentModificationException, and only that exact folder path matches, not
     * files inside it.
     */
    public static void filter(List<NodeModel> list) {
        if (list == null || list.isEmpty())
            return ;

        String FILTER_360_SYSLIB_FILE_PATH = File.separator + ".360SysLib" + File.separator;
        Iterator<NodeModel> it = list.iterator();
        while (it.hasNext()) {
            NodeModel nodeModel = it.next();
            if (FILTER_360_SYSLIB_FILE_PATH.equalsIgnoreCase(nodeModel.filePath))
                it.remove();
        }
    }

    /**
     * 节点唯一标识
     */
    @SerializedName("nid") public String nid;

    /**
     * 文件hash
     */
    @SerializedName("file_hash")
    public String fileHash;

    /**
     * 父节点标识
     */
    @SerializedName("pid") public String pid;
    /**
     * 文件路径, 文件名和路径在同一个参数name里传输
     */
    @SerializedName("name") public String filePath;
    /**
     * 文件名
     */
    @Deprecated public String fileName;
    /**
     * 节点类型, 0: 文件 1:目录
     */
    @SerializedName("type") public long type;
    /**
     * 文件大小
     */
    @SerializedName("count_size") public long countSize;
    /**
     * 创建时间戳
     */
    @SerializedName("create_time") public long createTime;
    /**
     * 最后修改时间戳
     */
    @SerializedName("modify_time") public long modifyTime;
    /**
     * 文件/文件夹属性
     */
    @SerializedName("attribute") public long attribute;

    /**
     * 权限 READONLY,READWRITE,OWNER;
     */
    @SerializedName("perm")
    public int permission = 2;
    /**
     * 文件版本号
     */
    @SerializedName("version") public long version;
    /**
     * 拥有者qid
     */
    @SerializedName("qid") @Deprecated public String qid;

    /**
     * 缩略图URL
     */
    @SerializedName("thumb") public String thumb;
    /**
     * 0: 节点可以操作 1: 节点被删除或合并过
     */
    @SerializedName("status") public int status;
    /**
     * 用户是否收藏该文件
     */
    @SerializedName("favorite") public long favorite;

    @SerializedName("is_link") public int isLink;

    /**
     * 1:文件; 2:视频; 3:音乐; 4:图片; 5:文档; 6:其他
     */
    @SerializedName("file_category") public int fileCategory;

    /**
     * 0:非亲属文件, 1: 亲属文件(enterprise或 family space的文件)
     */
    @SerializedName("is_share") public int isShare;

    /**
     * 0:用户文件  1:共享空间文件
     */
    @SerializedName("is_sfile") public int is_sfile;

    /**
     * 是否可以外链
     */
    @SerializedName("is_sync") public int isSync;

    @SerializedName("mtime") public String mtime;
    @SerializedName("scid") public long scid;


    /**
     * 拥有者的标识
     */
    @SerializedName("owner")
    public String owner;

    @SerializedName("owner_qid")
    public String ownerQid;

    /**
     * 一个邮箱/手机账户有一个eid, 一个企业有一个eid
     */
    @SerializedName("eid")
    public String eid;

    @SerializedName("nv")
    public long nv;

    @SerializedName("content")
    public String content;

    /**
     * 如果是协助搜索, 才有这个字段
     */
    @SerializedName("share_qid")
    public String shareQid;

    @SerializedName("share_name")
    public String shareName;

    /**
     * 用于搜索文件结果时界面显示用
     */
    public String fileUri;

    /**
     * 界面显示用的图标
     */
    public int drawable = -1;

    /**
     * 是否是加密节点
     */
    public boolean isSafeBoxNode;

    /**
     * Set on nodes taken from a fresh server listing (not kept in JSON).
     */
    public transient boolean checked;

    /**
     * Only type 1 is a folder; 0 and any other value count as a file.
     */
    public boolean isDir() {
        return type == 1L;
    }

    /**
     * Prefers the deprecated fileName when set, else the last path segment via File.getName, e.g.
     * "/docs/a.txt" gives "a.txt"; an empty or null path gives "".
     */
    public String getFileName() {
        if (!TextUtils.isEmpty(fileName))
            return fileName;

        if (TextUtils.isEmpty(filePath))
            return "";
        else {
            return new File(filePath).getName();
        }
    }

    public String getDownloadPath() {
        File downloadPathFile = new File(File.separator);
        // filePath must not be null here, since File(File, String) throws NullPointerException for
        // a null child.
        downloadPathFile = new File(downloadPathFile, filePath);

        try {
            // Canonicalizing collapses "." and ".." segments, e.g. "/docs/../a.txt" becomes
            // "/a.txt"; if it throws, the absolute path is returned with those segments left in.
            return downloadPathFile.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
            return downloadPathFile.getAbsolutePath();
        }
    }

    /**
     * 获取旧的本地全路径
     *
     * @return 旧的本地路径
     */
    public String getDownloadPathOld() {
        // Same resolution under "/<eid>/<ownerQid>": eid "e1", ownerQid "q1" and filePath "/a.txt"
        // give "/e1/q1/a.txt"; a null eid or ownerQid becomes the text "null" in the path.
        File downloadPathFile = new File(File.separator + eid + File.separator + ownerQid);
        downloadPathFile = new File(downloadPathFile, filePath);

        try {
            return downloadPathFile.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
            return downloadPathFile.getAbsolutePath();
        }
    }

    public boolean isShare() {
        return isShare == 1;
    }

    @Override
    public String toString() {
        // Prints filePath under the label name and leaves out owner, eid, thumb, permission and
        // the display-only fields.
        return "NodeModel{"
                + "nid='" + nid + '\''
                + ", qid='" + qid + '\''
                + ", pid='" + pid + '\''
                + ", name='" + filePath + '\''
                + ", type='" + type + '\''
                + ", countSize='" + countSize + '\''
                + ", status='" + status + '\''
                + ", createTime='" + createTime + '\''
                + ", modifyTime='" + modifyTime + '\''
                + ", attribute='" + attribute + '\''
                + ", fileHash='" + fileHash + '\''
                + ", version='" + version + '\''
                + ", favorite='" + favorite + '\''
                + ", mtime='" + mtime + '\''
                + ", scid='" + scid + '\''
                + ", fileCategory='" + fileCategory + '\''
                + ", nv='" + nv + '\''
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NodeModel nodeModel = (NodeModel) o;

        // Equality rests on nid alone, with two null nids equal; hashCode matches this, so HashMap
        // and HashSet treat nodes sharing a nid as one node.
        return !(nid != null ? !nid.equals(nodeModel.nid) : nodeModel.nid != null);

    }

    @Override
    public int hashCode() {
        return nid != null ? nid.hashCode() : 0;
    }
}
