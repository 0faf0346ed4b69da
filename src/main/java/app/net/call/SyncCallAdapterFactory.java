/*
 * Matches only return types whose raw class is Call, reports the response type taken from that
 * return type, and returns each incoming call unchanged.
 */
package app.net.call;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Creates a {@linkplain CallAdapter call adapter} which returns the call passed to {@link
 * CallAdapter#adapt} as-is.
 */
public final class SyncCallAdapterFactory extends CallAdapter.CallAdapterFactory {
    /**
     * Holds no state, so one shared instance is enough; the public constructor still allows more.
     */
    public static final CallAdapter.CallAdapterFactory INSTANCE = new SyncCallAdapterFactory();

    public SyncCallAdapterFactory() {
    }

    @Override public CallAdapter<?, ?> get(final Type returnType, Annotation[] annotations,
                                           Retrofit retrofit) {
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        final Type responseType = CallUtils.getCallResponseType(returnType);
        return new CallAdapter<Object, Call<?>>() {
            @Override public Type responseType() {
                return responseType;
            }

            @Override public Call<Object> adapt(Call<Object> call) {
                return call;
            }
        };
    }
}
