/*
 * Stores one String in its own preferences file under a fixed key. Both hooks return their
 * argument and their results are not used, so save and load pass the text through as is.
 */
package d.k.a.f.q.r.cache;

import android.content.Context;

public class StringStore extends SharedPrefStore<String> {
    public StringStore(Context context) {
        // This file name differs from AltStringStore's, so the two stores never share entries.
        super(context, "b8c1d9da264643206fbf1627496082");
	}

    @Override
    public String deserialize(String value) {
        normalizeValue(value);
        return value;
    }

    @Override
    public String serialize(String value) {
        // Any value that is not a String throws ClassCastException in the bridge serialize(Object).
        String text = value;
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
        return "c2qa0v26oe2fa1o1627496082";
    }
}
