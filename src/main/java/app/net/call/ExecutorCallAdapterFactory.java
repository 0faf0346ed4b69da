/*
 * Adapts service methods whose raw return type is Call by wrapping each call in an
 * ExecutorCallbackCall that carries the given executor. The wrapper's execute simply runs the
 * delegate in the calling thread; the executor is only stored and passed along when cloning.
 */
package app.net.call;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

public final class ExecutorCallAdapterFactory extends CallAdapter.CallAdapterFactory {
    public final Executor callbackExecutor;

    public ExecutorCallAdapterFactory(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations,
                                 Retrofit retrofit) {
        // Any other return type is declined with null.
        if (getRawType(returnType) != Call.class) {
            return null;
        }

        // Computed once per service method and captured by the anonymous adapter, which reports it
        // on every responseType call.
        final Type responseType = CallUtils.getCallResponseType(returnType);
        return new CallAdapter<Object, Call<?>>() {
            @Override public Type responseType() {
                return responseType;
            }

            @Override public Call<Object> adapt(Call<Object> call) {
                return new ExecutorCallbackCall<>(callbackExecutor, call);
            }
        };
    }


    public static final class ExecutorCallbackCall<T> implements Call<T> {
        public final Executor callbackExecutor;
        public final Call<T> delegate;

        public ExecutorCallbackCall(Executor callbackExecutor, Call<T> delegate) {
            this.callbackExecutor = callbackExecutor;
            this.delegate = delegate;
        }


        @Override public Response<T> execute() throws IOException {
            return delegate.execute();
        }

        @Override public Call<T> clone() {
            // The delegate is cloned as well, so the copy shares only the executor and none of the
            // delegate's call instance.
            return new ExecutorCallbackCall<>(callbackExecutor, delegate.clone());
        }
    }
}
