/*
 * Background request that asks the player channel of the API for the download URL of a given
 * library version and CPU type. It returns the payload's url field, or null.
 */
package app.download.player;

import android.content.Context;

import org.json.JSONObject;

public class PlayerDownloadUrlTask extends ApiRequest {

    public static class Params {
        public String soVersion;
        public String soType;
    }

    public PlayerDownloadUrlTask(Context context) {
        super(context, "player");
    }

    @Override
    public Object doInBackground(Object... params) {
        // Any first argument that is not a Params yields null, and LibraryDownloader treats null
        // as a failure.
        if (params == null || !(params[0] instanceof Params))
            return null;

        Params param = (Params) params[0];
        String downloadURL = null;

        addQueryParam("method", "player.download");
        addQueryParam("so_ver", param.soVersion);
        addQueryParam("so_type", param.soType);

        JSONObject jsonReport = requestPayload();
        if (jsonReport != null) {
            // Without a payload the result stays null.
            downloadURL = jsonReport.optString("url");
        }

        return downloadURL;
    }

}
