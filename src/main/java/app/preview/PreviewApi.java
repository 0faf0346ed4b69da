package app.preview;

import app.common.network.RawBytesHolder;
import app.download.manager.BlockInfoResponse;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Endpoints used when caching is enabled; each host parameter takes a ServerHost serialized with
 * toJson.
 */
public interface PreviewApi {

    // Form encoding, which retrofit needs for the @Field parameters (the Download.getMetaInfo twin has it too).
    @FormUrlEncoded
    @POST("intf.php?method=Preview.getMetaInfo")
    Observable<BlockInfoResponse> getMetaInfo(@Header("key.server.host") String hostModel, @Query("nid") String nid, @Field("fhash") String qHash, @Field("dt") String dt);

    /**
     * Bytes come back raw; with encrypt "1" the caller inflates them with BlockDecompressor before
     * checking their size.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Preview.downloadBlock")
    Observable<RawBytesHolder> downloadBlock(@Header("key.server.host") String hostModel,
            @Field("owner_qid") String uid, @Field("bhash") String blockHash, @Field("dt") String dt,
            @Field("encrypt") String encrypt); // 0 = no-encrypt, 1 = encrypt

    /**
     * The host here is built by convertDocument for a fixed conversion host, not taken from the
     * task.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Preview.documentConvert")
    Observable<ConvertResult> documentConvert(@Header("key.server.host") String hostModel, @Field("fhash") String qHash, @Field("fname") String nodeName, @Field("file_hosts") String source, @Field("dt") String dt);
}
