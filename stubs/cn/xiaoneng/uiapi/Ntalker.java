/*
 * Stand-in for the Ntalker customer-service chat SDK (cn.xiaoneng.uiapi; a chat service, not
 * rebuilt here): no chat window opens and nothing is sent. It keeps the signed-in user and the
 * last chat asked for, and asks the activity for the permissions it is given.
 */
package cn.xiaoneng.uiapi;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class Ntalker {
    private static final Ntalker instance = new Ntalker();

    public String userId;
    public String userName;
    public String chatSettingId;
    public Map<String, String> chatParams;

    public static Ntalker getExtendInstance() {
        return instance;
    }

    public NtalkerSystem ntalkerSystem() {
        return new NtalkerSystem();
    }

    /** Returns 0 when signed in. */
    public int login(String userId, String userName, int userLevel) {
        this.userId = userId;
        this.userName = userName;
        return 0;
    }

    public int logout() {
        userId = null;
        userName = null;
        return 0;
    }

    /** Returns 0 when the chat with settingId is asked for. */
    public int startChat(Context context, String settingId, Map<String, String> params) {
        chatSettingId = settingId;
        chatParams = params;
        return 0;
    }

    public static class NtalkerSystem {
        public void requestPermissions(Activity activity, String[] permissions) {
            if (activity != null) {
                activity.requestPermissions(permissions, 0);
            }
        }
    }
}
