package cloud.telterix.net;

import app.common.network.NetResponse;
import app.pdf.ui.model.ItemList;
import d.j.c.r.m.p.b.p.e_2;
import d.j.c.r.m.p.b.p.g_2;
import d.j.c.r.m.p.b.p.q;

public interface TrendsService {

    /**
     * start is the paging offset, passed through unchanged from loadCache.
     */
    @q("Trends.getTrendsList")
    @g_2
    rx.Observable<ItemList> loadTrendsList(@e_2("qid") String qid,
                                           @e_2("eid") String eid,
                                           @e_2("start") int start);

    /**
     * gid and start come straight from search(groupID, offset).
     */
    @q("Trends.getGroupList")
    @g_2
    rx.Observable<ItemList> loadGroupList(@e_2("qid") String qid,
                                          @e_2("eid") String eid,
                                          @e_2("gid") String gid,
                                          @e_2("start") int start);

    /**
     * nid, owner_qid and name are all taken from one NodeModel.
     */
    @q("Trends.addPreviewTrends")
    @g_2
    rx.Observable<NetResponse> addPreviewTrends(@e_2("qid") String qid,
                                                @e_2("eid") String eid,
                                                @e_2("nid") String nid,
                                                @e_2("owner_qid") String owner_qid,
                                                @e_2("name") String name);

    /**
     * nids is one "|"-joined string, not a list. Several nodes are hidden in a single request.
     */
    @q("Trends.hideTrends")
    @g_2
    rx.Observable<NetResponse> hideTrends(@e_2("qid") String qid,
                                                 @e_2("eid") String eid,
                                                 @e_2("nids") String nids);
}
