/*
 * Declares the Retrofit endpoints for the photo timeline. Each is a POST to intf.php with the
 * server method chosen by the query string, and each returns an RxJava Observable of its reply
 * type.
 */
package app.file.list;

import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

import rx.Observable;


public interface TimelineApi2 {
    @POST("intf.php?method=MTimeline.getTimelineList")
    Observable<TimelineListResponse> getTimelineList();

    @FormUrlEncoded
    @POST("intf.php?method=MTimeline.getTimelineByDate")
    Observable<TimelineDateResponse> getTimelineByDate(@Field("year") int year,
                                                       @Field("month") int month,
                                                       @Field("day") int day,
                                                       @Field("start") long start,
                                                       @Field("limit") int limit,
                                                       @Field("update_key") String update_key,
                                                       @Field("thumb") int thumb,
                                                       @Field("preview") int preview,
                                                       @Field("srcpic") int srcpic);


    @FormUrlEncoded
    @POST("intf.php?method=MTimeline.getTimelineByYear")
    Observable<TimelineYearResponse> getTimelineByYear(@Field("year") String year
    );
}
