/*
 * load returns null for an absent or empty value and passes only non-empty text to deserialize.
 * save serializes the value and writes it. Subclasses fix the file name through the constructor
 * and supply key, serialize and deserialize.
 */
package d.k.a.f.q.r.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps one serialized value under {@link #key()} in its own preferences file.
 */
public abstract class SharedPrefStore<T> {
    public SharedPreferences preferences;
    public String fileName;

    public SharedPrefStore(Context context, String fileName) {
        this.fileName = fileName;
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Removes every entry in the file, not just key(). The commit is synchronous.
     */
    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public T load() {
        String value = preferences.getString(key(), "");
        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            return deserialize(value);
        }
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void save(T value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key(), serialize(value));
        editor.commit();
    }

    public abstract T deserialize(String value);

    public abstract String serialize(T t);

    public abstract String key();
}
