package app.cloud.api;

import app.common.network.JsonObjectResponse;
import d.j.c.r.m.p.b.p.b_2;
import d.j.c.r.m.p.b.p.e_2;
import d.j.c.r.m.p.b.p.g_2;
import d.j.c.r.m.p.b.p.k;
import d.j.c.r.m.p.b.p.n;
import d.j.c.r.m.p.b.p.q;
import d.j.c.r.m.p.b.p.s;
import d.j.c.r.m.p.b.p.v;

import h.w;

import rx.Observable;

public interface UploadApi {

    /**
     * Sends the file metadata and the whole body in one request. fsize is a long, so sizes beyond
     * the int range fit.
     */
    @n
    @q("intf.php?method=Upload.uploadFile")
    Observable<JsonObjectResponse> uploadFile(@k("key.server.host") String host,
                                              @s("owner_qid") String owner_qid,
                                              @s("fname") String fname,
                                              @s("fsize") long fsize,
                                              @s("fctime") String fctime,
                                              @s("fmtime") String fmtime,
                                              @s("fattr") String fattr,
                                              @s("fhash") String fhash,
                                              @s("tk") String tk,
                                              @s("is_createdir") String isCreateDir,
                                              @s("encrypt") String encrypt,
                                              @s w.b_2 body,
                                              @b_2("devname") String devname
    );


    /**
     * Sends one block per call. bidx is the block index and boffset its byte offset as a long, but
     * bsize is an int, so one block must stay within the int range.
     */
    @n
    @q("intf.php?method=Upload.block")
    Observable<JsonObjectResponse> uploadBlock(@k("key.server.host") String host,
                                               @s("owner_qid") String owner_qid,
                                               @s("tid") String tid,
                                               @s("bhash") String bhash,
                                               @s("bidx") int bidx,
                                               @s("boffset") long boffset,
                                               @s("bsize") int bsize,
                                               @s("encrypt") String encrypt,
                                               @s("compress") String compress,
                                               @s w.b_2 body,
                                               @b_2("devname") String devname
    );

    /**
     * 上传区块后，调用commit确认请求完成并把文件入库
     **/
    @g_2
    @q("intf.php?method=Upload.commit")
    Observable<JsonObjectResponse> commitUpload(@k("key.server.host") String host,
                                                @e_2("owner_qid") String owner_qid,
                                                @v("tid") String tid,
                                                @v("is_createdir") String isCreateDir
    );

    /**
     * 请求上传地址，并验证是否可以上传或秒传
     **/
    @n
    @q("intf.php?method=Upload.request")
    Observable<JsonObjectResponse> requestUpload(@k("key.server.host") String host,
                                                 @s("owner_qid") String owner_qid,
                                                 @s("fname") String fname,
                                                 @s("fsize") long fsize,
                                                 @s("fctime") String fctime,
                                                 @s("fmtime") String fmtime,
                                                 @s("fattr") String fattr,
                                                 @s("fhash") String fhash,
                                                 @s("tk") String tk,
                                                 @s("is_createdir") String isCreateDir,
                                                 @s w.b_2 body,
                                                 @b_2("devname") String devname
    );

    /**
     * The server method name is a parameter, so one declaration serves both the MSync and SSync
     * addFile calls. Callers must pass the exact method string.
     */
    @g_2
    @q("intf.php")
    Observable<JsonObjectResponse> sendCommit(@v("method") String method,
                                              @e_2("owner_qid") String owner_qid,
                                              @v("tk") String tk,
                                              @v("etk") String etk,
                                              @v("is_createdir") String isCreateDir
    );

    /**
     * Uses the same pattern for getAddr: the caller passes "MSync.getAddr" or "SSync.getAddr". The
     * file fields travel with fsum, x and h as given.
     */
    @g_2
    @q("intf.php")
    Observable<JsonObjectResponse> sendAddressRequest(@v("method") String method,
                                                      @e_2("owner_qid") String owner_qid,
                                                      @e_2("fname") String fname,
                                                      @e_2("fsize") long fsize,
                                                      @e_2("fctime") String fctime,
                                                      @e_2("fmtime") String fmtime,
                                                      @e_2("fattr") String fattr,
                                                      @e_2("fhash") String fhash,
                                                      @e_2("fsum") String fsum,
                                                      @e_2("is_createdir") String isCreateDir,
                                                      @v("x") String x,
                                                      @v("h") String h
    );


}
