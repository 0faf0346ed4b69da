package app.net.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.common.network.JsonObjectResponse;
import app.common.network.NetResponse;
import app.net.api.error.detail.ApiErrorException;
import app.net.api.error.detail.ReloginRequiredException;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The errno/errmsg/data envelope of the cloud API and its session error codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnvelopeParsingTest {

    public static class Quota extends NetResponse {
        @SerializedName("total") public long total;
    }

    private static NetResponse parse(String json) throws Exception {
        Gson gson = new Gson();
        GsonResponseBodyConverter<Quota> converter =
                new GsonResponseBodyConverter<>(Quota.class, gson, gson.getAdapter(Quota.class));
        return converter.convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void dataObjectIsUnwrappedAndEnvelopeCodesKept() throws Exception {
        Quota quota = (Quota) parse("{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"total\":42}}");
        assertEquals(42, quota.total);
        assertEquals(0, quota.errorCode);
        assertEquals("ok", quota.errorMessage);

        NetResponse failed = parse("{\"errno\":3001,\"errmsg\":\"no such file\",\"data\":[]}");
        assertEquals(3001, failed.errorCode);
        assertEquals("no such file", failed.errorMessage);
    }

    @Test
    public void rawJsonAnswerKeepsEnvelopeAndDataObject() throws Exception {
        Gson gson = new Gson();
        GsonResponseBodyConverter<JsonObjectResponse> converter = new GsonResponseBodyConverter<>(
                JsonObjectResponse.class, gson, gson.getAdapter(JsonObjectResponse.class));
        JsonObjectResponse config = converter.convert(ResponseBody.create(MediaType.parse("application/json"),
                "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"thumb\":\"x\"}}"));
        assertEquals(0, config.errno);
        assertEquals("x", config.data.getString("thumb"));
    }

    @Test
    public void sessionCodesBecomeReloginAndLogoutErrors() throws Exception {
        try {
            parse("{\"errno\":2006,\"errmsg\":\"token expired\",\"data\":{}}");
            fail("2006 must ask for a new sign-in");
        } catch (ReloginRequiredException e) {
            assertEquals(2006, e.getCode());
        }
        try {
            parse("{\"errno\":2008,\"errmsg\":\"logged in elsewhere\",\"data\":{}}");
            fail("2008 must end the session");
        } catch (ApiErrorException e) {
            assertEquals(2008, e.getCode());
            assertTrue(e.response instanceof Quota);
        }
    }
}
