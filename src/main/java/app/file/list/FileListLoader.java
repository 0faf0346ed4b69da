/*
 * Fetches one timeline day's files page by page from TimelineApi and mirrors them into
 * TimelineStore. A page is written only when its updateKey differs from the key passed in; an
 * empty first page deletes the day's images instead. While a page reports a next page, the next
 * offset is the current one plus fetchedCount. The stored updateKey for that offset is read, and
 * that page is loaded recursively and concatenated, so subscribers get every page in order.
 * loadFileListAsync subscribes the whole chain on a background scheduler.
 */
package app.file.list;

import android.content.Context;

import app.common.util.RxUtils;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.ui.calendar.CalendarDay;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class FileListLoader {
    public final Context context;

    public FileListLoader(Context context) {
        this.context = context;
    }

    public Observable<TimelineDateResponse> loadFileListAsync(final int year, final int month,
                                                              final int day, final int offset,
                                                              final int limit, String updateKey) {
        // subscribeOn covers the whole chain, including the store writes and the recursive page
        // requests.
        return loadFileListPage(year, month, day, offset, limit, updateKey)
                .subscribeOn(RxUtils.backgroundScheduler());
    }

    public final Observable<TimelineDateResponse> loadFileListPage(final int year, final int month,
                                                                   final int day, final int offset,
                                                                   final int limit, String updateKey) {
        return TimelineApi.getInstance()
                .fetchPage(year, month, day, offset, limit, updateKey)
                .doOnNext(new Action1<TimelineDateResponse>() {
                    @Override
                    public void call(TimelineDateResponse response) {
                        //将下载的文件反映射到本地缓存数据库
                        CalendarDay key = new CalendarDay(year, month, day, 0);
                        TimelineStore store = new TimelineStore(context);
                        //服务端同步的updateKey不同，就是有增删改
                        if (!response.updateKey.equals(updateKey)) {
                            List<NodeModel> nodeList = response.nodes;
                            if (nodeList != null) {
                                // Example: offset 0 with zero nodes clears the day, while zero
                                // nodes at offset 40 are saved as an empty page and earlier pages
                                // are kept.
                                if (nodeList.size() == 0 && offset == 0) {
                                    store.deleteImagesOfDay(key);//新的个数为0，就删除
                                } else {
                                    store.saveDayImages(key, nodeList, response.updateKey,
                                            offset, nodeList.size(), !response.hasNextPage);
                                }
                            }
                        }
                    }
                })
                .flatMap(new Func1<TimelineDateResponse, Observable<? extends TimelineDateResponse>>() {
                    @Override
                    public Observable<? extends TimelineDateResponse> call(TimelineDateResponse response) {
                        if (response.hasNextPage) {//连续请求
                            CalendarDay key = new CalendarDay(year, month, day, 0);
                            TimelineStore store = new TimelineStore(context);
                            // Example: offset 0 with 50 nodes fetched continues at offset 50, with
                            // limit unchanged.
                            int nextOffset = offset + response.fetchedCount;
                            // The next request sends the key stored for that offset, so an
                            // unchanged page skips the write in doOnNext.
                            String updateKey = store.getImageUpdateKey(key, nextOffset);
                            // concat emits this page before subscribing to the next request, so
                            // pages arrive in offset order.
                            return Observable.concat(
                                    Observable.just(response),
                                    loadFileListPage(year, month, day, nextOffset, limit, updateKey));
                        }

                        return Observable.just(response);
                    }
                });
    }


}
