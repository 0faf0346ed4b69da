package app.preview;

import app.common.network.RawBytesHolder;
import app.download.manager.BlockInfoResponse;
import app.net.call.annotation.ApiPath2;
import app.net.call.annotation.Field;
import app.net.call.annotation.FieldParam;
import app.net.call.annotation.Headers;
import app.net.call.annotation.HostParam;
import app.net.call.annotation.Query;

import rx.Observable;

/**
 * Endpoints used when caching is enabled; each host parameter takes a ServerHost serialized with
 * toJson.
 */
public interface PreviewApi {

    @ApiPath2("intf.php?method=Preview.getMetaInfo")
    Observable<BlockInfoResponse> getMetaInfo(@HostParam("key.server.host") String hostModel, @Query("nid") String nid, @Field("fhash") String qHash, @Field("dt") String dt);

    /**
     * Bytes come back raw; with encrypt "1" the caller decodes them with BlockCodec before
     * checking their size.
     */
    @Headers
    @ApiPath2("intf.php?method=Preview.downloadBlock")
    Observable<RawBytesHolder> downloadBlock(@HostParam("key.server.host") String hostModel,
            @FieldParam("owner_qid") String uid, @Field("bhash") String blockHash, @Field("dt") String dt,
            @Field("encrypt") String encrypt); // 0 = no-encrypt, 1 = encrypt

    /**
     * The host here is built by convertDocument for a fixed conversion host, not taken from the
     * task.
     */
    @Headers
    @ApiPath2("intf.php?method=Preview.documentConvert")
    Observable<ConvertResult> documentConvert(@HostParam("key.server.host") String hostModel, @FieldParam("fhash") String qHash, @FieldParam("fname") String nodeName, @FieldParam("file_hosts") String source, @Field("dt") String dt);
}
