/*
 * Reads a user's nickname, mobile number and bound uid and qid from the errorDetail object of a
 * parsed response into public fields. The getters return them unchanged.
 */
package d.k.a.f.q.o.userinfo;

import app.net.request.response.DataResponse;

import org.json.JSONObject;

public class AccountUserInfo extends DataResponse {

    public String mBindQid;
    public String mBindUid;
    public String mMobile;
    public String mNickname;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // With no errorDetail, all four fields keep their previous values, which start as null.
        // Keys absent from errorDetail come back from optString as empty strings, not null.
        if (errorDetail == null) {
            return;
        }

        mNickname = errorDetail.optString("nickname");
        mMobile = errorDetail.optString("mobile");
        mBindUid = errorDetail.optString("binduid");
        mBindQid = errorDetail.optString("bindqid");

    }

    public String getBindQid() {
        return mBindQid;
    }

    public String getBindUid() {
        return mBindUid;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getNickname() {
        return mNickname;
    }

}
