package app.net.call;

import java.io.IOException;

import retrofit2.Response;

/**
 * Extends Cloneable so that clone() can be declared public and typed as Call<T>.
 */
public interface Call<T> extends Cloneable{

    Response<T> execute() throws IOException;

    /**
     * Create a new, identical call instance which can be used to replicate this one.
     */
    Call<T> clone();
}
