/*
 * onCreate hands the launching intent to MainApplication's wxapi, which passes the answer to
 * onResp. The activity finishes at once if the intent is not handled, and otherwise after onResp.
 * The two requests in loadUserInfo run one after the other and complete after the activity is
 * gone.
 */
package com.norrera.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.NetworkResponse;
import com.norrera.MainApplication;
import com.norrera.common.AppDef;
import com.norrera.common.datacontroller.DataController;
import com.norrera.common.network.nethandler.NetHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * WeChat calls back here (package .wxapi, this name) with the answer to a login request. A granted
 * login's code is exchanged for an access token, then for the user's info, which goes to
 * DBuyModule as the "com.norrera.loadwx" broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unhandled intent has nothing to answer, so the empty activity closes.
        if (!MainApplication.wxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a granted login goes on; a refused or cancelled one, or any other answer type, just
        // closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The application context is passed because the requests outlive this activity, which
            // finishes on the next line.
            loadUserInfo(getApplicationContext(), ((SendAuth.Resp) resp).code);
        }
        finish();
    }

    private static void loadUserInfo(final Context context, String code) {
        // Paths are appended to this address directly, so it must end with a slash.
        final String api = DataController.getWeixinApiAddress();
        Map<String, String> tokenParam = new HashMap<>();
        tokenParam.put("appid", AppDef.kWeixinAppId);
        tokenParam.put("secret", AppDef.kWeixinAppSecret);
        tokenParam.put("code", code);
        tokenParam.put("grant_type", "authorization_code");
        NetHandler.sharedInstance().sendGetRequest(api + "sns/oauth2/access_token", new JSONObject(tokenParam), new NetHandler.Listener() {
            @Override
            public void onResponse(JSONObject token) {
                Map<String, String> userParam = new HashMap<>();
                userParam.put("access_token", token.optString("access_token"));
                userParam.put("openid", token.optString("openid"));
                // Needs the token and openid from the first reply, so it starts only inside that
                // reply's success listener; optString turns a missing field into an empty value.
                NetHandler.sharedInstance().sendGetRequest(api + "sns/userinfo", new JSONObject(userParam), new NetHandler.Listener() {
                    @Override
                    public void onResponse(JSONObject userInfo) {
                        Intent intent = new Intent("com.norrera.loadwx");
                        intent.putExtra("data", userInfo.toString());
                        context.sendBroadcast(intent);
                    }

                    // Neither failure listener does anything, so a failed token or userinfo
                    // request ends the chain without a broadcast.
                    @Override
                    public void onErrorResponse(NetworkResponse networkResponse) {
                    }
                });
            }

            @Override
            public void onErrorResponse(NetworkResponse networkResponse) {
            }
        });
    }
}
