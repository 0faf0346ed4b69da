package app.file.list;

import rx.Observable;

import app.core.net.request.call.annotation.ApiPath;
import app.core.net.request.call.annotation.ApiPath2;
import app.core.net.request.call.annotation.FieldParam;
import app.core.net.request.call.annotation.Headers;

/**
 * Timeline endpoints. getTimelineList uses ApiPath with no Headers annotation. The other two use
 * ApiPath2 with Headers.
 */
public interface TimelineApi2 {
    @ApiPath("intf.php?method=MTimeline.getTimelineList")
    Observable<TimelineListResponse> getTimelineList();

    /**
     * Fetches one page of a day's images. start is the offset as a long, and limit is the page
     * size. start, limit and update_key are the same values that TimelineStore stores with each
     * page.
     */
    @Headers
    @ApiPath2("intf.php?method=MTimeline.getTimelineByDate")
    Observable<TimelineDateResponse> getTimelineByDate(@FieldParam("year") int year,
                                                       @FieldParam("month") int month,
                                                       @FieldParam("day") int day,
                                                       @FieldParam("start") long start,
                                                       @FieldParam("limit") int limit,
                                                       @FieldParam("update_key") String update_key,
                                                       @FieldParam("thumb") int thumb,
                                                       @FieldParam("preview") int preview,
                                                       @FieldParam("srcpic") int srcpic);


    /**
     * Here the year is sent as a string, while getTimelineByDate takes ints.
     */
    @Headers
    @ApiPath2("intf.php?method=MTimeline.getTimelineByYear")
    Observable<TimelineYearResponse> getTimelineByYear(@FieldParam("year") String year
    );
}
