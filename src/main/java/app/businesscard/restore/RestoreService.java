package app.businesscard.restore;

import app.net.call.Call;
import app.cloud.client.base.net.http.call.annotations.ApiPath;
import app.cloud.client.base.net.http.call.annotations.Query;
import app.cloud.client.base.net.http.call.annotations.RawBody;

import h.d0;

public interface RestoreService {
    @ApiPath("intf.php?method=Contact.restore")
    @RawBody
    Call<d0> restore(@Query("qid") String qid, @Query("eid") String eid, @Query("v_txl") String vTxl);
}
