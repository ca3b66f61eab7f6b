/*
 * Weex module giving JavaScript two SMS verification calls. Each stores its callback in
 * SMSAPP.jsCallback and makes sure the SDK is initialized through checkSDKStatus. It then issues a
 * request whose outcome arrives later through the EventHandler registered in SMSAPP, not as a
 * return value.
 */
package uni.garradex.io.uniplugin_sms;

import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSONObject;
import com.garradex.module.playlist.util.LogUtil;
import com.mob.MobSDK;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class SMSApi extends WXModule {

    @JSMethod(uiThread = false)
    public void sendCode(JSONObject jsonObject, JSCallback callback) {
        // Stored before the status check so that an init_error raised during initialization
        // reaches this caller.
        SMSAPP.jsCallback = callback;

        if (!checkSDKStatus()) {
            return;
        }

        String zone = jsonObject.getString("zone");
        String phoneNumber = jsonObject.getString("phoneNumber");
        String template = jsonObject.getString("template");
        String getCodeMethod = jsonObject.getString("getCodeMethod");
        LogUtil.d(phoneNumber + "," + zone + "," + template + "," + getCodeMethod);
        // Matched ignoring case. Any other value, or null, sends no request and nothing is
        // reported back.
        if ("SMS".equalsIgnoreCase(getCodeMethod)) {
            SMSSDK.getVerificationCode(template, zone, phoneNumber);
        } else if ("voice".equalsIgnoreCase(getCodeMethod)) {
            SMSSDK.getVoiceVerifyCode(template, zone, phoneNumber);
        }
    }

    @JSMethod(uiThread = false)
    public void comfirmCode(JSONObject jsonObject, JSCallback callback) {
        SMSAPP.jsCallback = callback;

        if (!checkSDKStatus()) {
            return;
        }
        String zone = jsonObject.getString("zone");
        String phoneNumber = jsonObject.getString("phoneNumber");
        String code = jsonObject.getString("code");
        //提交验证码，其中的code表示验证码，如“1357”
        SMSSDK.submitVerificationCode(zone, phoneNumber, code);
    }

    private boolean checkSDKStatus() {
        // Runs only until an init succeeds. initMob catches its own errors, so the policy grant
        // and handler registration still run after a failed init, and the next call retries all
        // three.
        if (!SMSAPP.isInit) {
            try {
                SMSAPP.initMob(mWXSDKInstance.getContext());
                MobSDK.submitPolicyGrantResult(true, null);
                SMSAPP.initMobCallback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return SMSAPP.isInit;
    }
}
