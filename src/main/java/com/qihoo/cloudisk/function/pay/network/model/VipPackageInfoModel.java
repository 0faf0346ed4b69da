package com.qihoo.cloudisk.function.pay.network.model;

import com.qihoo.cloudisk.sdk.net.model.NetModel;

/**
 * vip 信息
 */

public class VipPackageInfoModel extends NetModel {

}
