/*
 * Helpers for the recent list's RxJava pipelines: collectNodes pulls the NodeModel out of each
 * NodeItem in a collection, and addTimeHeaders inserts a TimeHeaderItem before each run of items
 * from the same calendar day. Day equality compares year and day of year in each Calendar's own
 * time zone, here the default one from Calendar.getInstance.
 */
package app.recent.util;

import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.NodeItem;
import app.pdf.ui.model.TimeHeaderItem;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;

public class RecentDates {
  public static boolean isSameDay(Calendar cal1, Calendar cal2) {
    return isSameDayOfYear(cal1, cal2);
  }

  public static Single<List<NodeModel>> collectNodes(Collection<BaseItem> items) {
    // Non-node items are dropped; an empty input still emits an empty list.
    return Observable.from(items)
        .filter(instanceOfFilter(NodeItem.class))
        .cast(NodeItem.class)
        .map(nodeMapper())
        .toList()
        .toSingle();
  }

  public static Func1<BaseItem, Boolean> instanceOfFilter(final Class<? extends BaseItem> clazz) {
    return new Func1<BaseItem, Boolean>() {
      @Override
      public Boolean call(final BaseItem o) {
        return clazz.isInstance(o);
      }
    };
  }

  public static Func1<NodeItem, NodeModel> nodeMapper() {
    return new Func1<NodeItem, NodeModel>() {
      @Override
      public NodeModel call(final NodeItem item) {
        return item.getNode();
      }
    };
  }

  public static Func1<List<BaseItem>, List<BaseItem>> addTimeHeaders() {
    return new Func1<List<BaseItem>, List<BaseItem>>() {
      @Override
      public List<BaseItem> call(List<BaseItem> list) {
        // Headers are inserted into the given list itself, so it must accept add(int, E); a null
        // or empty list is returned as given.
        if (list == null || list.isEmpty()) return list;

        final Calendar lastDayBound = Calendar.getInstance();
        lastDayBound.setTimeInMillis(list.get(list.size() - 1).getTime());

        final Calendar cal = Calendar.getInstance();
        // Walks backwards and stops at the first header it meets, so only items after the last
        // existing header get headers.
        for (int i = list.size() - 1; i >= 0; i--) {
          BaseItem item = list.get(i);
          if (item instanceof TimeHeaderItem) {
            break;
          }

          long time = item.getTime();
          // Items with a time of zero or less are skipped; a bound that started at zero or less
          // takes the first positive time.
          if (time > 0) {
            cal.setTimeInMillis(time);
            if (lastDayBound.getTimeInMillis() <= 0) {
              lastDayBound.setTimeInMillis(time);
            }

            if (!isSameDay(cal, lastDayBound)) {
              // Truncates the bound to midnight of its day, the time the header carries.
              lastDayBound.set(Calendar.HOUR_OF_DAY, 0);
              lastDayBound.set(Calendar.SECOND, 0);
              lastDayBound.set(Calendar.MINUTE, 0);
              lastDayBound.set(Calendar.MILLISECOND, 0);

              // Inserting at i + 1 leaves indices up to i unchanged, so the backward loop goes on
              // correctly. Example: [A day 2, B day 1, C day 1] gets a day-1 header before B,
              // giving [A, H1, B, C].
              list.add(i + 1, new TimeHeaderItem(lastDayBound.getTimeInMillis()));

              lastDayBound.setTimeInMillis(cal.getTimeInMillis());
            }
          }
        }

        // The topmost run gets its header here; continuing the example, H2 goes in at index 0 for
        // [H2, A, H1, B, C].
        if (!list.isEmpty() && !(list.get(0) instanceof TimeHeaderItem)) {
          lastDayBound.setTimeInMillis(list.get(0).getTime());
          lastDayBound.set(Calendar.HOUR_OF_DAY, 0);
          lastDayBound.set(Calendar.SECOND, 0);
          lastDayBound.set(Calendar.MINUTE, 0);
          lastDayBound.set(Calendar.MILLISECOND, 0);

          list.add(0, new TimeHeaderItem(lastDayBound.getTimeInMillis()));
        }

        return list;
      }
    };
  }

  /**
   * Tells whether date1 sameDay as date2
   *
   * @param date1 - first date to check
   * @param date2 - second date to check
   * @return true if date1 sameDay as date2, otherwise false
   */
  public static boolean isSameDayOfYear(final Calendar date1, final Calendar date2) {
    return ((date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR))
        && (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)));
  }
}
