package app.net.convert;

import app.net.call.Converter;

import h.d0;

public class ScalarResponseBodyConverter implements Converter<d0, String> {
    @Override
    public String convert(d0 value) {
        // Returns the whole body as text, with no JSON parsing and no errno checks.
        return value.string();
    }
}
