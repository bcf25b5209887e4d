/*
 * Robolectric tests that drive DBuyModule's bridge methods for WeChat login, mini-program launch
 * and pay, Alipay, page and event tracking and the Ntalker chat, and check what each hands back
 * through its callbacks. setUp starts the app and fetches the module by name for every test. Tests
 * that need WeChat swap MainApplication.wxapi for a proxy that records each request sent, so the
 * assertions read what the module handed to WeChat. WeChat's answers are replayed by calling
 * onResp on the entry activities or by sending a broadcast, and idle() runs queued main-thread
 * work before results are checked.
 */
package com.norrera.common.module;

import static com.norrera.TestSupport.module;
import static com.norrera.TestSupport.startApp;
import static com.norrera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.WritableMap;
import com.norrera.MainApplication;
import com.norrera.TestSupport;
import com.norrera.TestSupport.Calls;
import com.norrera.TestSupport.Server;
import com.norrera.common.datacontroller.DataController;
import com.norrera.wxapi.WXEntryActivity;
import com.norrera.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.stat.StatService;

import cn.xiaoneng.uiapi.Ntalker;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * Fetched by name from the app started in setUp.
     */
    private DBuyModule dbuy;
    /**
     * Every request the proxy from weixinInstalled receives through sendReq, in order; stays empty
     * in tests that never call weixinInstalled.
     */
    private final List<BaseReq> sentToWeixin = new ArrayList<>();

    @Before
    public void setUp() {
        dbuy = module(startApp(), "DBuyModule");
    }

    /**
     * PayTask keeps its answer in a static field, so the last status set by
     * aliPayStatusesMapToCodes would otherwise carry into later tests; 4000 is its starting value.
     */
    @After
    public void tearDown() {
        PayTask.setResultStatusForTest("4000");
    }

    /** What the SDK answers on a phone with WeChat: installed, and each request sent. */
    private void weixinInstalled() {
        // The proxy answers every IWXAPI method: boolean methods return true, so install checks
        // and sends report success, and all others return null.
        MainApplication.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeixin.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                });
    }

    /**
     * Runs everything queued on the main looper so posted work such as toasts has happened before
     * the asserts.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutWeixinLoginShowsAToastAndInstallIsZero() {
        // Without weixinInstalled the app's own wxapi stays in place, and the test expects it to
        // report WeChat missing: install answers "0" and login shows a toast instead of sending a
        // request.
        Calls installed = new Calls();
        dbuy.weixinIsInstall(installed);
        dbuy.weixinLogin(new Calls());
        idle();
        assertEquals("0", installed.list.get(0)[0]);
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinLoginFetchesTheUserInfoAndCallsBack() throws Exception {
        weixinInstalled();
        Calls installed = new Calls();
        dbuy.weixinIsInstall(installed);
        Calls login = new Calls();
        dbuy.weixinLogin(login);
        idle();
        assertEquals("1", installed.list.get(0)[0]);
        // The login request is the first thing sent to the proxy and must ask for the user-info
        // scope.
        SendAuth.Req req = (SendAuth.Req) sentToWeixin.get(0);
        assertEquals("snsapi_userinfo", req.scope);

        // The local server plays the WeChat API; its token answer's access_token T1 must be passed
        // on to the userinfo request, which the recorded URIs confirm at the end.
        try (Server server = new Server()) {
            server.answer("/sns/oauth2/access_token", 200, "{\"access_token\":\"T1\",\"openid\":\"O1\"}");
            server.answer("/sns/userinfo", 200, "{\"openid\":\"O1\",\"unionid\":\"U1\",\"sex\":1,\"nickname\":\"小明\",\"headimgurl\":\"h.png\"}");
            DataController.setWeixinApiAddress(server.url("/"));
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "C0DE";
            // Replays WeChat's answer carrying code C0DE to the entry activity, which starts the
            // token exchange against the server above.
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);

            WritableMap user = (WritableMap) login.await()[0];
            assertEquals("O1", user.getString("openid"));
            assertEquals("U1", user.getString("unionid"));
            // sex arrives as the JSON number 1 but must come back as the string "1".
            assertEquals("1", user.getString("sex"));
            assertEquals("小明", user.getString("nickname"));
            assertEquals("h.png", user.getString("headimgurl"));
            assertTrue(server.requests.get(0).uri.contains("code=C0DE"));
            assertTrue(server.requests.get(1).uri.contains("access_token=T1"));
        }
    }

    @Test
    public void aLoginAfterAnUnansweredOneCallsBackOnce() {
        weixinInstalled();
        Calls unanswered = new Calls();
        dbuy.weixinLogin(unanswered);
        Calls login = new Calls();
        dbuy.weixinLogin(login);
        idle();
        // Sends the user-data broadcast directly, action com.norrera.loadwx with the JSON under
        // "data", skipping WeChat and the server.
        Intent userInfo = new Intent("com.norrera.loadwx");
        userInfo.putExtra("data", "{\"openid\":\"O2\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(userInfo);
        idle();
        // Only the newer login gets a callback; the older one it replaced is never called.
        assertEquals(1, login.list.size());
        assertTrue(unanswered.list.isEmpty());
    }

    @Test
    public void deniedLoginSendsNoBroadcast() {
        try (Server server = new Server()) {
            DataController.setWeixinApiAddress(server.url("/"));
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = SendAuth.Resp.ErrCode.ERR_AUTH_DENIED;
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
            idle();
            assertTrue(server.requests.isEmpty());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void miniProgramPathCarriesTheLoginAndTheDynamicParams() {
        weixinInstalled();
        // The module reads the logged-in user from the DBuyFileCache preferences; commit writes
        // synchronously, so the value is there before the jump.
        RuntimeEnvironment.getApplication().getSharedPreferences("DBuyFileCache", Context.MODE_PRIVATE).edit()
                .putString("loginUserInfo", "{\"userId\":\"u1\",\"shopId\":\"s2\"}").commit();
        dbuy.jumpToMiniProgram("{\"dynamicParam\":\"from=poster|sku=A1\"}");

        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sentToWeixin.get(0);
        // Trace: userId u1 and shopId s2 come from the stored login, shopUserId repeats userId,
        // shopName is empty because the login has none, then dynamicParam from=poster|sku=A1 is
        // split on | and appended as &from=poster&sku=A1.
        assertEquals("pages/index/index?userId=u1&shopId=s2&shopUserId=u1&shopName=&from=poster&sku=A1", req.path);
    }

    @Test
    public void weixinPayWithoutWeixinFailsAtOnce() throws Exception {
        Calls paid = new Calls();
        // With no proxy in place the callback is expected at once with code -1, so no idle is
        // needed.
        dbuy.WXPay("{}", paid);
        assertEquals(-1, new JSONObject((String) paid.list.get(0)[0]).getInt("code"));
    }

    @Test
    public void weixinPaySendsThePayReqAndCallsBackOnce() throws Exception {
        weixinInstalled();
        Calls paid = new Calls();
        dbuy.WXPay("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}", paid);
        PayReq req = (PayReq) sentToWeixin.get(0);
        assertEquals("pp1", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // errCode -2 must come through as the callback's code; the second onResp checks that the
        // callback fires only once.
        resp.errCode = -2;
        entry.onResp(resp);
        entry.onResp(resp);
        assertEquals(1, paid.list.size());
        assertEquals(-2, new JSONObject((String) paid.list.get(0)[0]).getInt("code"));
    }

    @Test
    public void aliPayStatusesMapToCodes() throws Exception {
        // Each pair is a PayTask resultStatus and the code the callback must report: 9000 gives 0,
        // 6001 gives 1, 4000 and 6002 both give -1.
        String[][] cases = {{"9000", "0"}, {"6001", "1"}, {"4000", "-1"}, {"6002", "-1"}};
        for (String[] c : cases) {
            PayTask.setResultStatusForTest(c[0]);
            Calls paid = new Calls();
            dbuy.AliPay("order", paid);
            assertEquals(c[0], c[1], new JSONObject((String) paid.await()[0]).getString("code"));
        }
        // Status 8000 must produce no callback at all; the sleep gives any work on another thread
        // time to finish before idle runs what it posted.
        PayTask.setResultStatusForTest("8000");
        Calls waiting = new Calls();
        dbuy.AliPay("order", waiting);
        Thread.sleep(200);
        idle();
        assertTrue(waiting.list.isEmpty());
    }

    @Test
    public void pageViewsAndCustomEventsReachStatService() {
        // recordedEvents is static, so it is cleared first to hold only this test's events.
        StatService.recordedEvents.clear();
        dbuy.trackPageViewBegin("Cart");
        dbuy.trackPageViewEnd("Cart");
        dbuy.trackCustomKVEvent("share", "{\"sku\":\"A1\"}");
        // An empty properties string must still record an empty map.
        dbuy.trackCustomKVEvent("open", "");
        assertEquals("[begin Cart {}, end Cart {}, kv share {sku=A1}, kv open {}]", StatService.recordedEvents.toString());
    }

    @Test
    public void customerServiceChatLoginAndLogout() {
        // Ntalker hands out one shared instance, so the state the module sets can be read back
        // from it.
        Ntalker ntalker = Ntalker.getExtendInstance();
        // The chat request must carry the sku as skuNo and the last argument as fromType.
        dbuy.olineButtonTapSku("A1", "p.png", "围巾", "detail");
        assertEquals("A1", ntalker.chatParams.get("skuNo"));
        assertEquals("detail", ntalker.chatParams.get("fromType"));

        dbuy.nTalkerLogin("u1", "小明");
        assertEquals("u1", ntalker.userId);
        dbuy.nTalkerLogout();
        assertEquals(null, ntalker.userId);

        // An empty user id must not log in: a toast asks the user to log in first, and userId
        // stays null from the logout above.
        dbuy.nTalkerLogin("", "小明");
        idle();
        assertEquals(null, ntalker.userId);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
