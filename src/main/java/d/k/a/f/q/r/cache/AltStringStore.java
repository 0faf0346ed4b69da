/*
 * Stores one string, unchanged, in its own preferences file under a fixed key. It extends the raw
 * SharedPrefStore, so values arrive as Object and are cast to String when saved.
 */
package d.k.a.f.q.r.cache;

import android.content.Context;

public class AltStringStore extends SharedPrefStore {
    public AltStringStore(Context context) {
        super(context, "b8c1d9da264643206fbf9e400330bf");
    }

    @Override
    public Object deserialize(String value) {
        normalizeValue(value);
        return value;
    }

    @Override
    public String serialize(Object value) {
        // A value that is not a String throws ClassCastException here, before anything is written.
        String text = (String) value;
        verifyValue(text);
        return text;
    }

    public String normalizeValue(String value) {
        return value;
    }

    public String verifyValue(String value) {
        return value;
    }

    @Override
    public String key() {
        return "c2qa0v26oe2fa1oq4vzisx7xw";
    }
}
