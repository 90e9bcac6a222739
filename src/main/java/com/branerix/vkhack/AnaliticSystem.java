/*
 * Wraps the Flurry analytics agent: the constructor initializes it, onStart and onStop open and
 * close a session with the activity, and logEvent records named events.
 */
package com.branerix.vkhack;

import com.flurry.android.FlurryAgent;

public class AnaliticSystem {

    private String FLURRY_ID = "YOUR_FLURRY_API_KEY";

    public AnaliticSystem(AndroidLauncher activity) {
        FlurryAgent.init(activity, FLURRY_ID);
    }

    public void onStart(AndroidLauncher activity) {
        FlurryAgent.onStartSession(activity, FLURRY_ID);
    }

    public void onStop(AndroidLauncher activity) {
        FlurryAgent.onEndSession(activity);
    }

    public void logEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }




}
