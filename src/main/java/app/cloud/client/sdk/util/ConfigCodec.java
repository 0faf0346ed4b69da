package app.cloud.client.sdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON helper of the network layer (request parameters, stored config, host descriptions), on one
 * shared Gson. The boolean of encode/toJson tells whether HTML characters are escaped.
 */
public final class ConfigCodec {
    private static final Gson GSON = new Gson();
    private static final Gson PLAIN_GSON = new GsonBuilder().disableHtmlEscaping().create();

    private ConfigCodec() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static String toJson(Object value, boolean escapeHtml) {
        return (escapeHtml ? GSON : PLAIN_GSON).toJson(value);
    }

    public static String encode(Object value) {
        return toJson(value);
    }

    public static String encode(Object value, boolean escapeHtml) {
        return toJson(value, escapeHtml);
    }

    /** Parses json into type, or null when json is empty or not valid. */
    public static <T> T decode(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "a,b,c". */
    public static String joinIds(String[] ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }
}
