/*
 * Retrofit declarations for the trends endpoints, each a form-encoded POST relative to the
 * client's base URL. Every request carries the account qid and eid fields. The list calls add a
 * start offset, plus gid for group lists, and return an ItemList. The add and hide calls return a
 * generic NetResponse.
 */
package cloud.telterix.net;

import app.common.network.NetResponse;
import app.pdf.ui.model.ItemList;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TrendsService {

    /**
     * start is the paging offset for the main trend list.
     */
    @POST("Trends.getTrendsList")
    @FormUrlEncoded
    rx.Observable<ItemList> loadTrendsList(@Field("qid") String qid,
                                           @Field("eid") String eid,
                                           @Field("start") int start);

    @POST("Trends.getGroupList")
    @FormUrlEncoded
    rx.Observable<ItemList> loadGroupList(@Field("qid") String qid,
                                          @Field("eid") String eid,
                                          @Field("gid") String gid,
                                          @Field("start") int start);

    /**
     * Same fields as addPreviewTrends: the file was downloaded and opened.
     */
    @POST("Trends.addDownloadTrends")
    @FormUrlEncoded
    rx.Observable<NetResponse> addDownloadTrends(@Field("qid") String qid,
                                                 @Field("eid") String eid,
                                                 @Field("nid") String nid,
                                                 @Field("owner_qid") String owner_qid,
                                                 @Field("name") String name);

    /**
     * nid, owner_qid and name identify the previewed file; TrendsApiClient fills name from the
     * node's file path.
     */
    @POST("Trends.addPreviewTrends")
    @FormUrlEncoded
    rx.Observable<NetResponse> addPreviewTrends(@Field("qid") String qid,
                                                @Field("eid") String eid,
                                                @Field("nid") String nid,
                                                @Field("owner_qid") String owner_qid,
                                                @Field("name") String name);

    /**
     * nids is one field holding all ids joined with "|", not a repeated field per id.
     */
    @POST("Trends.hideTrends")
    @FormUrlEncoded
    rx.Observable<NetResponse> hideTrends(@Field("qid") String qid,
                                                 @Field("eid") String eid,
                                                 @Field("nids") String nids);
}
