/*
 * uni-app module whose openWebView stores the caller's token and url in APP's static fields, then
 * starts HSWebviewActivity. The Intent carries no extras, so those values are only left in APP.
 * The lifecycle overrides only write log lines. The JSCallback argument is not invoked.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

public class Main extends UniModule {

    @JSMethod(uiThread = false)
    public void openWebView(JSONObject jsonObject, JSCallback callback) {
        // Both fields are overwritten before validation, so a rejected call still replaces the
        // previous token and url.
        APP.token = jsonObject.getString("token");
        APP.url = jsonObject.getString("url");
        Log.d("webviewlog","url:"+APP.url);
        Log.d("webviewlog","token:"+APP.token);
        // A missing url key gives null from getString, which counts as empty here, as does "".
        if (TextUtils.isEmpty(APP.url)) {
            Toast.makeText(this.mUniSDKInstance.getContext(), "Url不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Starting the screen needs an Activity context; with any other context, or no instance,
        // the call ends without a toast or callback.
        if (this.mWXSDKInstance != null && this.mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(this.mWXSDKInstance.getContext(), HSWebviewActivity.class);
            this.mWXSDKInstance.getContext().startActivity(intent);
        }

    }


    @Override
    public void onActivityCreate() {
        Log.d("webviewlog", "onActivityCreate:");
    }

    @Override
    public void onActivityStart() {
        Log.d("webviewlog", "onActivityStart:");
    }

    @Override
    public void onActivityPause() {
        Log.d("webviewlog", "onActivityPause:");
    }

    @Override
    public void onActivityResume() {
        Log.d("webviewlog", "onActivityResume:");
    }

    @Override
    public void onActivityStop() {
        Log.d("webviewlog", "onActivityStop:");
    }

    @Override
    public void onActivityDestroy() {
        Log.d("webviewlog", "onActivityDestroy:");
    }

}
