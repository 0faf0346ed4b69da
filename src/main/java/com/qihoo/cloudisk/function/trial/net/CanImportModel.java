/*
 * Gson-mapped response about whether an import is allowed, with every value kept as a raw string.
 */
package com.qihoo.cloudisk.function.trial.net;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class CanImportModel extends NetModel {

    @SerializedName("can_import")
    public String canImport;

    /**
     * The field name differs from its JSON key, and Gson binds by the annotation, so the field can
     * be renamed freely.
     */
    @SerializedName("import_count")
    public String limitCount;

    @SerializedName("import_code")
    public String importCode;

    @SerializedName("import_content")
    public String limitContent;

}
