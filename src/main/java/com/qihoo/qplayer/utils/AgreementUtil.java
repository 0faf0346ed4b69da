package com.qihoo.qplayer.utils;

import android.text.TextUtils;

import com.qihoo.qplayer.bean.Segment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 此类用来生成特定协议的字符串
 *
 */
public class AgreementUtil {
    private static final String CLASS_NAME = "AgreementUtil";
    private static final String PREFIX = "json://";

    /**
     * Copies every header entry into a new JSON object; a null or empty map yields an empty
     * object, so the header key is still written.
     */
    private static JSONObject generateHeader(Map<String, String> header) throws JSONException {
        QihooLog.debug(CLASS_NAME, "generateHeader", ".....");
        JSONObject headers = new JSONObject();
        if (header != null && header.size() > 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }
        return headers;
    }

    /**
     * 此方法用来生成json的字符串
     */
    public static String generateJSON(String url, Map<String, String> header) {
        QihooLog.debug(CLASS_NAME, "generateJSON", "url = " + url);
        // Stays empty if a JSONException interrupts the build, so the caller gets an empty string
        // rather than part of one.
        String jsonStr = "";
        String prefix = "json://";
        if (url != null) {
            JSONObject json = new JSONObject();
            try {
                // Both the wrapper and the single entry report duration 0, unlike the segment
                // path, which sums real durations.
                json.put("duration", 0);
                json.put("header", generateHeader(header));
                JSONArray videos = new JSONArray();
                JSONObject video = new JSONObject();
                video.put("duration", 0);
                video.put("url", url);
                videos.put(video);
                json.put("videos", videos);
                jsonStr = prefix + json.toString();
            } catch (JSONException e) {
                QihooLog.error(CLASS_NAME, "generateJSON", e);
            }
            QihooLog.debug(CLASS_NAME, "generateJSON", "jsonStr = " + jsonStr);
            return jsonStr;
        } else {
            QihooLog.warn(CLASS_NAME, "generateJSON", "jsonStr = " + jsonStr);
        }
        return "";
    }

    /**
     * 此方法用来生成Segment数组的jsonstring
     *
     * @return jsonstring
     */
    public static String generateSegmentJSON(Segment[] segments, int startIndex, Map<String, String> header) {
        String result = "";
        if (segments == null) {
            QihooLog.warn(CLASS_NAME, "generateSegmentJSON", "segments Illegal");
            return result;
        }
        try {
            JSONObject json = new JSONObject();
            // The keys segments and duration must match those written in
            // generateSegmentsAndDuration; the duration comes back boxed as a Float.
            Map<String, Object> segmentsAndDuration = generateSegmentsAndDuration(segments);
            json.put("videos", (JSONArray) segmentsAndDuration.get("segments"));
            json.put("duration", ((Float) segmentsAndDuration.get("duration")).floatValue());
            // startIndex is written only when positive, so 0 and negative values are left out of
            // the JSON.
            if (startIndex > 0)
                json.put("startIndex", startIndex);
            json.put("header", generateHeader(header));
            result = PREFIX + json.toString();
        } catch (IllegalArgumentException e) {
            QihooLog.error(CLASS_NAME, "generateSegmentJSON", e);
        } catch (JSONException e) {
            QihooLog.error(CLASS_NAME, "generateSegmentJSON", e);
        } catch (IllegalAccessException e) {
            QihooLog.error(CLASS_NAME, "generateSegmentJSON", e);
        } catch (Exception e) {
            QihooLog.error(CLASS_NAME, "generateSegmentJSON", e);
        }
        return result;
    }

    /***
     * 根据参数生成Segment分段数组和总时长
     */
    private static Map<String, Object> generateSegmentsAndDuration(Segment[] segments) throws IllegalAccessException,
            JSONException {
        Map<String, Object> result = new HashMap<String, Object>(2);
        JSONArray jsonArray = new JSONArray();
        if (segments == null) {
            throw new IllegalArgumentException("input param segemnts is null");
        }
        // Running total of accepted durations; for segments of 10.5, -1 and 4 the total is 14.5,
        // and the middle entry is written with duration 0.
        float duration = 0;
        for (Segment segment : segments) {
            JSONObject segObject = new JSONObject();
            // Every field declared on the segment's runtime class, private or static, becomes a
            // key named after the field; inherited fields are not read, because getDeclaredFields
            // excludes them.
            for (Field f : segment.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.getName().equals("duration")) {
                    float segmentGdur = f.getFloat(segment);
                    // A negative duration is logged, written as 0 and kept out of the total.
                    if (segmentGdur < 0) {
                        QihooLog.warn(CLASS_NAME, "generateSegmentsAndDuration", "duration is illegality");
                        segObject.put(f.getName(), 0);
                    } else {
                        duration += segmentGdur;
                        segObject.put(f.getName(), f.get(segment));
                    }
                } else {
                    segObject.put(f.getName(), f.get(segment));
                }
            }
            jsonArray.put(segObject);
        }
        result.put("duration", duration);
        result.put("segments", jsonArray);
        return result;
    }

    public static String generateXSTMJSON(String xstmInfo) {
        String jsonStr = "";
        QihooLog.debug(CLASS_NAME, "generateXSTMJSON", "xstmInfo = " + xstmInfo);
        // Null and empty input both give the empty result; non-empty text is prefixed without
        // checking that it is valid JSON.
        if (!TextUtils.isEmpty(xstmInfo)) {
            QihooLog.debug(CLASS_NAME, "generateXSTMJSON", "xstmInfo = " + xstmInfo);
            jsonStr = PREFIX + xstmInfo;
            QihooLog.debug(CLASS_NAME, "generateXSTMJSON", "jsonStr = " + jsonStr);
            return jsonStr;
        }
        QihooLog.warn(CLASS_NAME, "generateXSTMJSON", "jsonStr = " + jsonStr);
        return "";
    }

    public static boolean isXSTMUrl(String url) {
        QihooLog.debug(CLASS_NAME, "isXSTMUrl", "url = " + url);
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            // Matches anywhere in the string, not only at its start.
            result = url.contains("http://stream.video.example/");
        } else {
            result = false;
        }
        QihooLog.debug(CLASS_NAME, "isXSTMUrl", "result = " + result);
        return result;
    }
}
