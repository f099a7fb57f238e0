/*
 * Tests role reporting and account changes started from the page. commitRoleInfo stores the role
 * on the SDK and reports a submitRoleEvent, and page event types map onto SDK event numbers.
 * Logout and an account switch both lead to a fresh token in the page URL, and init and login are
 * reported once they finish. The role helper builds the page's role JSON with fixed names and
 * server, varying only id, level and event type.
 */
package com.calvatra.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoleAndAccountTest {
    static String role(String roleId, String level, int eventType) {
        return "{\"roleName\":\"阿青\",\"roleId\":\"" + roleId + "\",\"roleLevel\":\"" + level
                + "\",\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleVip\":\"3\",\"eventType\":" + eventType + "}";
    }

    @Test
    public void commitRoleInfoKeepsAndReportsTheRole() throws Exception {
        MainActivity activity = Game.launch().get();

        // Level and VIP arrive as strings and are stored as ints; the report has status 2 and
        // names the role id.
        Game.exec(activity, "commitRoleInfo", role("r1", "12", 1));
        HuoUnionUserInfo role = HuoUnionSDK.getInstance().getGameRole();
        assertEquals("r1", role.getRoleId());
        assertEquals("阿青", role.getRoleName());
        assertEquals("一区", role.getServerName());
        assertEquals(12, role.getRoleLevel());
        assertEquals(3, role.getRoleVip());
        Game.waitFor(() -> Game.reported("submitRoleEvent", "2", "\"roleId\":\"r1\""));
    }

    @Test
    public void eventTypesAreMappedAndALevelThatIsNoNumberStopsBeforeTheSdk() throws Exception {
        MainActivity activity = Game.launch().get();

        // Page event type i maps to sdkEvents[i]: 0 to 2, 1 to 1, 2 to 3 and 3 to 0. Each is
        // checked in the field order of the reported context.
        String[] sdkEvents = {"2", "1", "3", "0"};
        for (int type = 0; type < sdkEvents.length; type++) {
            Game.exec(activity, "commitRoleInfo", role("t" + type, "5", type));
            String context = "{\"event\":\"" + sdkEvents[type] + "\",\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"t" + type + "\"";
            Game.waitFor(() -> Game.reported("submitRoleEvent", "2", context));
        }
        HuoUnionUserInfo kept = HuoUnionSDK.getInstance().getGameRole();
        // A level that is not a number throws from the page action before anything reaches the
        // SDK, so the earlier role object stays in place.
        assertThrows(NumberFormatException.class, () -> Game.exec(activity, "commitRoleInfo", role("bad", "十", 0)));
        assertSame(kept, HuoUnionSDK.getInstance().getGameRole());
    }

    @Test
    public void logoutLogsInAgainWithANewToken() throws Exception {
        MainActivity activity = Game.launch().get();
        String token = HuoUnionSDK.getInstance().getToken();

        // Logout reports status 2 with context 0, and the page reloads with a token that differs
        // from the old one.
        Game.exec(activity, "logout");
        Game.waitFor(() -> Game.pageUrl(activity).contains("cp_user_token=" + HuoUnionSDK.getInstance().getToken())
                && !Game.pageUrl(activity).contains(token));
        Game.waitFor(() -> Game.reported("logout", "2", "0"));
    }

    @Test
    public void xiaomiAccountSwitchEndsInALoggedInPage() throws Exception {
        MainActivity activity = Game.launch().get();
        String token = HuoUnionSDK.getInstance().getToken();
        String memId = HuoUnionSDK.getInstance().getSdkToken().cp_mem_id;

        // With this login code, sdkLogin goes through a switch: a switchLogin report naming the
        // old mem id, a new token in the page, and a logout report with context 1.
        MiCommplatform.setNextLoginCode(-104);
        activity.sdkLogin(false);
        Game.waitFor(() -> Game.reported("switchLogin", "2", memId));
        Game.waitFor(() -> Game.pageUrl(activity).contains("cp_user_token=" + HuoUnionSDK.getInstance().getToken())
                && !Game.pageUrl(activity).contains(token));
        Game.waitFor(() -> Game.reported("logout", "2", "1"));
    }

    @Test
    public void initAndLoginAreReportedWhenTheyEnd() throws Exception {
        // Launching alone is enough: init reports app_id with its result text, and login reports
        // the mem id.
        Game.launch();

        String memId = HuoUnionSDK.getInstance().getSdkToken().cp_mem_id;
        Game.waitFor(() -> Game.reported("init", "2", Game.param("app_id") + "|初始化成功"));
        Game.waitFor(() -> Game.reported("login", "2", memId));
    }
}
