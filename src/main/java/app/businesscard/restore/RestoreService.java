/*
 * Declares the restore request as a streaming POST that sends account and version as query
 * parameters, so the body is read incrementally.
 */
package app.businesscard.restore;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface RestoreService {
    @POST("intf.php?method=Contact.restore")
    @Streaming
    Call<ResponseBody> restore(@Query("qid") String qid, @Query("eid") String eid, @Query("v_txl") String vTxl);
}
