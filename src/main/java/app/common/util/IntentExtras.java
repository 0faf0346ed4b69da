package app.common.util;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.io.IOException;
import java.util.Arrays;

import parcel.CloudException;

/**
 * Arrays of Parcelables carried by Intents between the local picker screens (selected files,
 * select actions).
 */
public final class IntentExtras {
    /** An Intent travels through a Binder transaction (about 1 MB for the whole call): arrays above this are refused. */
    public static final long MAX_EXTRA_SIZE = 512 * 1024;

    private IntentExtras() {
    }

    /**
     * Puts the array under key unless its parceled size exceeds MAX_EXTRA_SIZE.
     */
    public static <T extends Parcelable> void writeExtra(Intent intent, String key, T[] values) throws IOException, CloudException {
        Parcel parcel = Parcel.obtain();
        long size;
        try {
            parcel.writeParcelableArray(values, 0);
            size = parcel.dataSize();
        } finally {
            parcel.recycle();
        }
        if (size > MAX_EXTRA_SIZE) {
            throw new CloudException(size, MAX_EXTRA_SIZE);
        }
        intent.putExtra(key, values);
    }

    /**
     * The array stored under key, as an array of the given type; null when there is none.
     */
    public static <T extends Parcelable> T[] readExtra(Intent intent, String key, Class<T[]> type) throws IOException {
        Parcelable[] raw = intent == null ? null : intent.getParcelableArrayExtra(key);
        if (raw == null) {
            return null;
        }
        return Arrays.copyOf(raw, raw.length, type);
    }

    /**
     * Puts the files under key unless their parceled size exceeds MAX_EXTRA_SIZE.
     */
    public static void putLocalFiles(Intent intent, String key, LocalFile[] files) throws IOException, CloudException {
        writeExtra(intent, key, files);
    }
}
