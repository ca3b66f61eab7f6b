/*
 * Hooks the uni-app application lifecycle so that VideoAPP is initialised when the main
 * application is created; sub-processes get no setup.
 */
package com.garradex.module.playlist;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class VideoModuleAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        //application共同生命周期
        VideoAPP.init(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {
        //application子进程生命周期
    }
}
