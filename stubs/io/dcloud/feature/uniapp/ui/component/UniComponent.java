/*
 * Stand-in for the uni-app SDK's native component base class (not served by any registry here).
 * The host creates the component, then calls createView once for the view it shows; events the
 * component fires go to its page instance under the component's ref.
 */
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {
    private static int sRefCount = 0;

    protected UniSDKInstance mUniSDKInstance;
    private final String mRef;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        mUniSDKInstance = instance;
        mRef = String.valueOf(++sRefCount);
    }

    protected abstract T initComponentHostView(Context context);

    public T createView() {
        if (mHost == null) {
            mHost = initComponentHostView(mUniSDKInstance.getContext());
        }
        return mHost;
    }

    public T getHostView() {
        return mHost;
    }

    public String getRef() {
        return mRef;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mUniSDKInstance.fireEvent(mRef, type, params);
    }
}
