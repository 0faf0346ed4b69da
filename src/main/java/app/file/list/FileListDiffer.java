/*
 * Compares two CalendarDay lists by equals. Entries found only in the old list go under key 1,
 * entries found only in the new list go under key 0. Entries in both lists whose type differs go
 * under key 2, holding the new element.
 */
package app.file.list;

import android.util.SparseArray;

import app.ui.calendar.CalendarDay;

import java.util.ArrayList;
import java.util.List;

public class FileListDiffer {
    public SparseArray<List<CalendarDay>> diffFileLists(List<CalendarDay> oldList,
                                                        List<CalendarDay> newList) {
        SparseArray<List<CalendarDay>> result = new SparseArray<>();

        // 遍历旧列表，未命中key都应删除对应数据
        List<CalendarDay> deleteList = new ArrayList<>(oldList);
        deleteList.removeAll(newList);

        // 遍历新列表，未命中key都应插入对应数据
        List<CalendarDay> insertList = new ArrayList<>();
        List<CalendarDay> updateList = new ArrayList<>();
        for (CalendarDay key : newList) {
            if (oldList.contains(key)) {
                // If CalendarDay.equals compared type, a changed type would appear as a delete
                // plus an insert rather than as an update here.
                CalendarDay existingkey = oldList.get(oldList.indexOf(key));
                if (existingkey.type != key.type) {
                    updateList.add(key);
                }
            } else {
                insertList.add(key);
            }
        }

        // 加入diff结果中
        result.put(1, deleteList);
        result.put(0, insertList);
        result.put(2, updateList);

        return result;
    }
}
