/*
 * Wraps the body in TrackedResponseBody, reads all of its bytes through that wrapper, and returns
 * them in a new RawBytesHolder.
 */
package app.net.convert;

import app.common.network.RawBytesHolder;
import retrofit2.Converter;
import net.dalvebex.TrackedResponseBody;

import okhttp3.ResponseBody;

import java.io.IOException;

public class RawResponseConverter implements Converter<ResponseBody, RawBytesHolder> {
    @Override
    public RawBytesHolder convert(ResponseBody value) throws IOException {
        ResponseBody trackedResponseBody = new TrackedResponseBody(value);
        RawBytesHolder rawBytesHolder = new RawBytesHolder();
        rawBytesHolder.bytes = trackedResponseBody.bytes();
        return rawBytesHolder;
    }
}
