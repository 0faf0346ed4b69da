/*
 * Gson maps the JSON "url" field of a server response into this object, alongside whatever
 * NetResponse holds.
 */
package app.wechat;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.util.Objects;

public final class QrUrlData extends NetResponse {
    @SerializedName("url")
    private String url;

    public final String getUrl() {
        return this.url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QrUrlData)) {
            return false;
        }
        // Objects.equals counts two null urls as equal.
        return Objects.equals(this.url, ((QrUrlData) obj).url);
    }

    @Override
    public int hashCode() {
        // A null url gives 0, matching equals, which treats two null urls as equal.
        return this.url == null ? 0 : this.url.hashCode();
    }

    @Override
    public String toString() {
        return "QrUrlData(url=" + this.url + ')';
    }
}
