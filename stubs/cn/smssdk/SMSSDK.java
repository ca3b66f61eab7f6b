/*
 * Stand-in for MobSDK's SMS verification service (a sign-in service no registry here serves).
 * Asking for a code makes a random one for that zone and number and delivers it to the device
 * log, the phone's stand-in; submitting a code compares it with the one last sent there. Every
 * outcome goes to the registered handlers.
 */
package cn.smssdk;

import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;
    public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 3;

    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sSentCodes = new ConcurrentHashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        sHandlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static void getVerificationCode(String template, String zone, String phone) {
        sendCode(EVENT_GET_VERIFICATION_CODE, "SMS", zone, phone);
    }

    public static void getVoiceVerifyCode(String template, String zone, String phone) {
        sendCode(EVENT_GET_VOICE_VERIFICATION_CODE, "voice", zone, phone);
    }

    public static void submitVerificationCode(String zone, String phone, String code) {
        String sent = sSentCodes.get(zone + " " + phone);
        if (sent != null && sent.equals(code)) {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, "wrong code");
        }
    }

    private static void sendCode(int event, String way, String zone, String phone) {
        if (TextUtils.isEmpty(phone)) {
            afterEvent(event, RESULT_ERROR, "no phone number");
            return;
        }
        String code = String.format("%04d", sRandom.nextInt(10000));
        sSentCodes.put(zone + " " + phone, code);
        Log.i("SMSSDK", way + " to +" + zone + " " + phone + ": code " + code);
        afterEvent(event, RESULT_COMPLETE, phone);
    }

    private static void afterEvent(int event, int result, Object data) {
        for (EventHandler handler : sHandlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
