package weltatro.account.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The VIP state the app derives from the enterprise pay info and the user detail. */
public class VipStatusTest {

    static WeltatroUser user(String enterpriseJson, String userJson) {
        Gson gson = new Gson();
        WeltatroUser user = new WeltatroUser();
        user.setEnterpriseDetail(gson.fromJson(enterpriseJson, EnterpriseInfo.class));
        user.setUserDetail(gson.fromJson(userJson, UserDetail.class));
        return user;
    }

    @Test
    public void vipStatusFollowsThePayInfo() {
        assertEquals(VipStatus.VALID_FREE_TRIAL,
                user("{\"pay_info\":{\"is_vip\":true,\"free_trial\":1,\"can_expand\":\"1\"}}", "{}").getVipStatus());
        assertEquals(VipStatus.VALID_TOP_VIP,
                user("{\"pay_info\":{\"is_vip\":true,\"can_expand\":\"1\"}}", "{}").getVipStatus());
        assertEquals(VipStatus.VALID_NORMAL,
                user("{\"pay_info\":{\"is_vip\":true,\"can_expand\":\"0\"}}", "{}").getVipStatus());
        assertEquals(VipStatus.EXPIRED,
                user("{\"pay_info\":{\"is_vip\":false}}", "{}").getVipStatus());
        assertEquals(VipStatus.EXPIRED, user("{}", "{\"expire_status\":\"3000\"}").getVipStatus());
        assertEquals(VipStatus.NOT_VIP, user("{}", "{}").getVipStatus());
    }

    @Test
    public void aNullHideModuleHidesNothing() {
        assertTrue(user("{}", "{\"hide_module\":null}").getUserDetail().showFileShare());
    }
}
