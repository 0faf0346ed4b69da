package com.qihoo.cloudisk.sdk.net.model.pan;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

/**
 * Desc:上传下载时计算空间大小的返回参数
 */
public class SpaceSizeModel extends NetModel {

    /**
     * 总大小, 一般为0
     */
    @SerializedName("total_size") public long selectSize;
    /**
     * 总数目, 一般为1
     */
    @SerializedName("total_num") public long selectCount;
    /**
     * 对应接口的目录剩余容量(每个目录的剩余容量是独立的) | 下载返回-1
     */
    @SerializedName("remain_count") public long remainCount;
}
