package account.net;

import java.io.IOException;

/**
 * The session token was refused by the server (see ErrorCodes.isTokenInvalidCode). getError gives
 * the server's errno and errmsg.
 */
public class TokenExpiredException extends IOException {

    public static class Error {
        public final int code;
        public final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public final Error error;

    public TokenExpiredException(int code, String message) {
        super(message);
        this.error = new Error(code, message);
    }

    public Error getError() {
        return error;
    }
}
