/*
 * Empty response model with only what NetModel provides.
 */
package com.qihoo.cloudisk.function.pay.network.model;

import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class PackageInfoModel extends NetModel {

}
