/*
 * Returns a parameter map built for the given rand string; AppConfig holds one as its callback.
 */
package app.net.request;

import java.util.Map;

public interface ParamsProvider {

    Map<String, String> getParams(String rand);
}
