package app.net.convert;

import app.common.network.RawBytesHolder;
import app.net.call.Converter;
import net.dalvebex.TrackedResponseBody;

import h.d0;

import java.io.IOException;

public class RawResponseConverter implements Converter<d0, RawBytesHolder> {
    @Override
    public RawBytesHolder convert(d0 value) throws IOException {
        // The body is wrapped in TrackedResponseBody before reading, and the bytes are taken from
        // the wrapper, not from value.
        d0 trackedResponseBody = new TrackedResponseBody(value);
        RawBytesHolder rawBytesHolder = new RawBytesHolder();
        rawBytesHolder.bytes = trackedResponseBody.bytes();
        return rawBytesHolder;
    }
}
