/*
 * Drives SMSApi.sendCode and comfirmCode the way a host page calls them, recording each callback
 * result as text. setUp resets the static SMSAPP.isInit flag so every test starts uninitialised.
 * appKeys writes MOBAppKey and MOBAppSecret into the app's manifest meta-data, and codeSentTo
 * reads the sent code back from "SMSSDK" log lines. Tests check a successful send, an unknown
 * method, code checking and missing keys.
 */
package uni.garradex.io.uniplugin_sms;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs S1 and S2 of the SMS module, through SMSApi as the host calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {
    /**
     * Results are kept in call order, and last() reads the newest one. It throws if the callback
     * was never invoked.
     */
    private final List<String> results = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            // Strings are stored as they are and anything else is turned into fastjson text, so a
            // result compares as, for example, {"type":"success"}.
            results.add(data instanceof String ? (String) data : JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive results are recorded in the same list, so the tests see both kinds alike.
            invoke(data);
        }
    };
    private SMSApi api;

    @Before
    public void setUp() {
        // The flag is static, so it is cleared here. Otherwise one test's initialisation would
        // leak into the next.
        SMSAPP.isInit = false;
        api = new SMSApi();
        api.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** The app's manifest meta-data, which the app, not the module, supplies. */
    private static void appKeys(String key, String secret) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("MOBAppKey", key);
        metaData.putString("MOBAppSecret", secret);
        // Puts the keys into the package info that Robolectric's package manager returns for this
        // app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    private String last() {
        return results.get(results.size() - 1);
    }

    /**
     * Scans every log line under the tag and keeps the last match, so a later send to the same
     * phone wins. Returns null when none matches.
     */
    private static String codeSentTo(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            Matcher matcher = Pattern.compile(phone + ": code (\\d+)").matcher(item.msg);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    @Test
    public void sendCodeBySmsReportsSuccessAndAnUnknownWaySendsNothing() {
        appKeys("key", "secret");
        api.sendCode(JSONObject.parseObject("{\"zone\":\"86\",\"phoneNumber\":\"13800000001\",\"template\":\"1\",\"getCodeMethod\":\"SMS\"}"), callback);
        assertEquals("{\"type\":\"success\"}", last());
        // The logged code must be exactly four digits.
        assertTrue(codeSentTo("13800000001").matches("\\d{4}"));

        results.clear();
        // An unknown getCodeMethod such as "fax" is expected to produce no callback at all.
        api.sendCode(JSONObject.parseObject("{\"zone\":\"86\",\"phoneNumber\":\"13800000002\",\"template\":\"1\",\"getCodeMethod\":\"fax\"}"), callback);
        assertTrue(results.isEmpty());
    }

    @Test
    public void confirmCodeAcceptsTheCodeSentAndRejectsAnother() {
        appKeys("key", "secret");
        String phone = "{\"zone\":\"86\",\"phoneNumber\":\"13800000003\"";
        // The voice method is also expected to log the code it sends.
        api.sendCode(JSONObject.parseObject(phone + ",\"template\":\"1\",\"getCodeMethod\":\"voice\"}"), callback);
        String code = codeSentTo("13800000003");

        // Picks a four-digit code that differs from the real one: "0001" if the code is "0000",
        // otherwise "0000".
        String wrong = code.equals("0000") ? "0001" : "0000";
        api.comfirmCode(JSONObject.parseObject(phone + ",\"code\":\"" + wrong + "\"}"), callback);
        assertEquals("{\"type\":\"error\"}", last());
        api.comfirmCode(JSONObject.parseObject(phone + ",\"code\":\"" + code + "\"}"), callback);
        assertEquals("{\"type\":\"success\"}", last());
    }

    @Test
    public void withoutTheAppsKeysTheCallbackGetsInitError() {
        api.sendCode(JSONObject.parseObject("{\"zone\":\"86\",\"phoneNumber\":\"13800000004\",\"template\":\"1\",\"getCodeMethod\":\"SMS\"}"), callback);
        assertEquals("{\"type\":\"init_error\"}", last());
        // Without keys the module must report init_error and log no code for this phone.
        assertEquals(null, codeSentTo("13800000004"));
    }
}
