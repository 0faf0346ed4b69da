package app.net.convert;

import app.net.call.Converter;

import h.d0;

import java.io.IOException;

public class ByteArrayConverter implements Converter<d0, byte[]> {
    @Override
    public byte[] convert(d0 value) throws IOException {
        // Returns the body bytes directly, without the TrackedResponseBody wrapping that
        // RawResponseConverter adds.
        return value.bytes();
    }
}
