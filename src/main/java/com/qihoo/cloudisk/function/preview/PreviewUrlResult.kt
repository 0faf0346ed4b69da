/*
 * Gson-mapped network result carrying a preview URL from the "url" field.
 */
package com.qihoo.cloudisk.function.preview

import com.google.gson.annotations.SerializedName
import com.qihoo.cloudisk.sdk.net.model.NetModel

data class PreviewUrlResult(@SerializedName("url")
                            var url: String) : NetModel()
