/*
 * Stand-in for SMSSDK's event handler (MobSDK's SMS service is a sign-in service no registry here
 * serves): told the outcome of each request.
 */
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
