/*
 * Gson-mapped answer to the invite QR code call, holding an invite key and a picture URL string.
 * Only the URL has a getter, while equality, hash and text form cover both fields.
 */
package app.invite.model;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;
import java.util.Objects;

public final class QRCodeData extends NetResponse {
    @SerializedName(value = "invite_key")
    private String inviteKey;
    @SerializedName(value = "invite_pic_url")
    private String invitePicUrl;

    public final String getInvitePicUrl() {
        return invitePicUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QRCodeData)) {
            return false;
        }

        QRCodeData other = (QRCodeData) obj;

        if (!Objects.equals(this.inviteKey, other.inviteKey)) {
            return false;
        }
        if (!Objects.equals(this.invitePicUrl, other.invitePicUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds inviteKey and then invitePicUrl with 31, null counting as 0. With a null key, the
        // result is just the hash of the URL string.
        int hashCode = inviteKey != null ? inviteKey.hashCode() : 0;
        hashCode = hashCode * 31 + (invitePicUrl != null ? invitePicUrl.hashCode() : 0);
        return hashCode;
    }

    @Override
    public String toString() {
        return "QRCodeData(invite_key=" + inviteKey + ", invite_pic_url=" + invitePicUrl + ')';
    }
}
