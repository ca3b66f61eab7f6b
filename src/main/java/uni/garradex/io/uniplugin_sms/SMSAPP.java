/*
 * Static state shared with SMSApi for the Mob SMS SDK. initMob reads the app key and secret from
 * manifest meta-data and calls MobSDK.init once, recording success in isInit. initMobCallback
 * registers one EventHandler that turns each SDK event into a Result JSON string. That string goes
 * to jsCallback, which SMSApi replaces on every call. SMSApi calls initMob first, then
 * initMobCallback.
 */
package uni.garradex.io.uniplugin_sms;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garradex.module.playlist.util.LogUtil;
import com.mob.MobSDK;
import com.taobao.weex.bridge.JSCallback;

public class SMSAPP {
    /**
     * Set true only after MobSDK.init returns without throwing; SMSApi retries initialization
     * while it is false.
     */
    public static boolean isInit = false;
    /**
     * Holds whichever callback was stored last, so an event answering an earlier request is
     * delivered to the newest caller.
     */
    public static JSCallback jsCallback;
    private static Context mContext;

    public static void init(Application application) {
        mContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    private static EventHandler eh;

    public static void initMobCallback() {
        // A retry after a failed init replaces the handler registered before it.
        if (eh != null) {
            SMSSDK.unregisterEventHandler(eh);
        }
        eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                LogUtil.d("event:" + event + "\nresult:" + result + "\ndata:" + JSON.toJSONString(data));
                Result resultM = new Result();
                // A completed submit or get event reports "success". Any other completed event
                // reports its event number as text. Every non-complete result reports "error".
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        LogUtil.d("提交验证码成功");
                        resultM.setType("success");
                        invoke(JSON.toJSONString(resultM));
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        LogUtil.d("获取验证码成功");
                        resultM.setType("success");
                        invoke(JSON.toJSONString(resultM));
                    } else {
                        resultM.setType(event + "");
                        invoke(JSON.toJSONString(resultM));
                    }
                } else {
                    LogUtil.d("验证码SDK_ERROR");
                    resultM.setType("error");
                    invoke(JSON.toJSONString(resultM));
                    LogUtil.d(JSONObject.toJSONString(data));
                }
            }
        };
        SMSSDK.registerEventHandler(eh);
    }

    /**
     * invokeAndKeepAlive lets one callback receive several events. With no callback the event is
     * only logged.
     */
    private static void invoke(Object object) {
        if (jsCallback != null) {
            jsCallback.invokeAndKeepAlive(object);
        } else {
            LogUtil.d("回调对象为空");
        }
    }

    public static void initMob(Context context) {
        LogUtil.d("初始化");
        try {
            if (!isInit) {
                // A missing meta-data bundle throws here and is caught below, leaving isInit
                // false. A missing key passes null to MobSDK.init.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String appKey = appInfo.metaData.getString("MOBAppKey");
                String appSecret = appInfo.metaData.getString("MOBAppSecret");
                LogUtil.d("初始化1");
                MobSDK.init(context, appKey, appSecret);
                LogUtil.d("初始化2");
                isInit = true;
                LogUtil.d("初始化3");
            }
        } catch (Exception e) {
            isInit = false;
            LogUtil.d("初始化失败");
            LogUtil.d(e.getMessage());
        }
        // Reached on a failed first init. Here the Result object itself is passed, not its JSON
        // string as in afterEvent.
        if (!isInit) {
            invoke(new Result("init_error"));
        }
    }

}
