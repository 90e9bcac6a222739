/*
 * Initializes the VK SDK once, when the app process starts and before any activity runs.
 */
package com.branerix.vkhack;

import android.app.Application;

import com.vk.sdk.VKSdk;

public class MyApplication  extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
    }

}
