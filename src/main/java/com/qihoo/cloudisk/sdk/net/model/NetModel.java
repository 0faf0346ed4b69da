package com.qihoo.cloudisk.sdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope of every cloud API answer: {"errno":0,"errmsg":"","data":{...}}; errno 0 means success.
 * The converter parses an object-valued "data" into the subclass and copies errno/errmsg here.
 */
public class NetModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("errno")
    public int errno;

    @SerializedName("errmsg")
    public String errmsg;
}
