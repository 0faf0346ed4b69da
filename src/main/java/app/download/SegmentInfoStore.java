/*
 * Keeps a start and end byte position for each numbered segment in a SparseArray, and converts the
 * set to and from a JSON array of objects with index, startPos and endPos. updateSegmentStart
 * moves a segment's start forward as bytes arrive, and a segment counts as complete once its start
 * passes its end. Setting isStopped makes serialize return null without reading the segments.
 */
package app.download;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentInfoStore {
    /**
     * volatile, so a stop set from one thread is seen by serialize on another.
     */
    public volatile boolean isStopped;
    public SparseArray<SegmentInfo> segments; //保存每个线程的下载进度信息

    public class SegmentInfo {
        public int index;
        public long startPos;
        public long endPos;

        public boolean isComplete() { //根据完成位置和开始位置判断
            // The end is inclusive: with start 0 and end 99, after 100 bytes the start is 100, and
            // 100 > 99 holds.
            return startPos > endPos;
        }

        @Override
        public String toString() {
            return "mIndex: " + index + ", mStartPosition: " + startPos + ", mEndPosition: " + endPos;
        }
    }

    /**
     * type is passed to SparseArray as its initial capacity.
     */
    public SegmentInfoStore(int type) {
        segments = new SparseArray(type);
    }

    /**
     * Replaces any segment already stored under the same index.
     */
    public void addSegment(int index, long startPos, long endPos) {
        SegmentInfo segment = new SegmentInfo();
        segment.index = index;
        segment.endPos = endPos;
        segment.startPos = startPos;
        segments.put(index, segment);
        Log.d("DownloadSegmentInfo", "addSegmentInfo index: " + index + ", oldStartPos: " + segment.startPos + ", newStartPos: " + startPos + ", endPosition: " + endPos);
    }

    /**
     * Returns false for a negative index, an empty store or an index with no entry.
     */
    public boolean isSegmentComplete(int index) {
        if (!(segments == null || segments.size() <= 0 || index < 0)) {
            SegmentInfo segmentInfo = segments.get(index);
            if (segmentInfo != null) {
                return segmentInfo.isComplete();
            }
        }
        return false;
    }

    public final JSONObject segmentToJson(SegmentInfo segment) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("index", segment.index);
        obj.put("startPos", segment.startPos);
        obj.put("endPos", segment.endPos);
        return obj;
    }


    /**
     * Adds each array element to segments, replacing entries with the same index; absent fields
     * become 0 through optInt and optLong. Returns true only for a non-empty array parsed in full,
     * and a parse error partway through leaves the earlier elements already added.
     */
    public boolean deserialize2(String jsonStr) {
        Log.d("DownloadSegmentInfo", "deserialize(): " + jsonStr);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        SegmentInfo segment = new SegmentInfo();
                        segment.index = object.optInt("index");
                        segment.startPos = object.optLong("startPos");
                        segment.endPos = object.optLong("endPos");
                        segments.put(segment.index, segment);
                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public SegmentInfo getSegment(int index) {
        return segments.get(index);
    }

    public String serialize() {   //将 segments 保存到 JSONArray
        JSONArray array;
        // Stays null when stopped, when there are no segments or when building the JSON fails.
        String json = null;
        Log.e("DownloadSegmentInfo", "serialization() start: isStop: " + isStopped);
        if (!isStopped) {
            try {
                if (segments != null && segments.size() > 0) {
                    array = new JSONArray();
                    // Reads keys 0 through size()-1; a key with no entry is logged and skipped.
                    for (int i = 0; i < segments.size(); i++) {
                        SegmentInfo item = segments.get(i);
                        if (item != null) {
                            array.put(segmentToJson(item)); //将item 保存到JSONArray
                        } else {
                            Log.e("DownloadSegmentInfo", "serialization() i: " + i + ", info: " + item);
                        }
                    }
                    json = array.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("DownloadSegmentInfo", "serialization() end: " + json);
        return json;
    }

    public void setStopped(boolean isStop) {
        isStopped = isStop;
    }

    /**
     * Adds size to the start position; an unknown index is only logged.
     */
    public void updateSegmentStart(int index, long size) {
        SegmentInfo segment = segments.get(index);
        if (segment != null) {
            segment.startPos += size;
        } else {
            Log.e("DownloadSegmentInfo", "updateSegmentInfo info is null, index: " + index);
        }
    }
}
