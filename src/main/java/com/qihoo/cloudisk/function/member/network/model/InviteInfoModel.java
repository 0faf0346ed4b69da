/*
 * Declares a NetModel subtype with no fields of its own.
 */
package com.qihoo.cloudisk.function.member.network.model;

import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class InviteInfoModel extends NetModel {

}
