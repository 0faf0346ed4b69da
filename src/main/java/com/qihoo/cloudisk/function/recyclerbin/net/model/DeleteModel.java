/*
 * Result type for permanent deletion; it adds nothing to BooleanModel.
 */
package com.qihoo.cloudisk.function.recyclerbin.net.model;

import com.qihoo.cloudisk.sdk.net.model.BooleanModel;

public class DeleteModel extends BooleanModel {
}
