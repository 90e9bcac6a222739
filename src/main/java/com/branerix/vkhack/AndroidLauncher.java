/*
 * Android activity that hosts the libGDX game in a RelativeLayout with an ad banner laid over the
 * bottom right corner. It keeps the system bars hidden and passes lifecycle events on to the ad
 * view and to analytics. It is also the game's IRequestHandler. requestProfile and requestFriends
 * store the id in USER_ID, then userRequest or friendsRequest sends a VK API call. That call's
 * listener parses the reply and calls back into the game with onProfileLoaded, onFriendsLoaded or
 * onRequestError.
 */
package com.branerix.vkhack;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.util.VKUtil;

public class AndroidLauncher extends AndroidApplication implements IRequestHandler {

    public static String ADS_ADMOB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


    String TAG = "VKHACKSUPERTAG";
    VkHackGame game;

    private RelativeLayout layout;


    private AdView adView = null;
    private boolean bannerLoaded = false;
    private AnaliticSystem analiticSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs each signing-certificate fingerprint that the VK SDK computes for this package.
        String[] fingerprints = VKUtil.getCertificateFingerprint(this, this.getPackageName());
        for (String fingerprint : fingerprints) {
            Log.d(TAG, TAG + " fingerprint: " + fingerprint);
        }

        analiticSystem = new AnaliticSystem(this);
        analiticSystem.logEvent("onCreate");


        game = new VkHackGame();
        // The game sends its profile, friends and analytics requests back to this activity through
        // this handler.
        game.setRequestHandler(this);

        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.parseColor("#96CA4E"));

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        View gameView = initializeForView(game, config);
        RelativeLayout.LayoutParams gameViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The game view is added first, so the banner that createBanner adds later is drawn on top
        // of it.
        layout.addView(gameView, gameViewParams);

        createBanner();
        setContentView(layout);

        // The immersive flags exist only from KitKat on; older devices keep their system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideVirtualButtons();
        }

    }

    /**
     * Builds a smart-banner AdView anchored to the parent's bottom right corner, adds it to the
     * layout and starts loading; bannerLoaded records whether the last load succeeded.
     */
    private void createBanner() {
        AdSize adSize = AdSize.SMART_BANNER;
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId(ADS_ADMOB_ID);
        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                bannerLoaded = false;

            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerLoaded = true;
            }
        });

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layout.addView(adView, adParams);
        adView.loadAd(adRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        analiticSystem.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        analiticSystem.onStop(this);
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and, in onResume, resumed only after
        // super.onResume, so it runs only while the activity does.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hideVirtualButtons() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies the flags again each time the window regains focus, for example after a dialog
        // or on return from another app.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideVirtualButtons();
        }

    }

    @Override
    public void onBackPressed() {
        if (game != null) {
            if (!game.setStartScreen()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    /** ------------------------------------------------------------------------------------------
     *  ------------------------------------------------------------------------------------------
     *  Interface IRequestHandler implements
     *  ------------------------------------------------------------------------------------------
     *  ------------------------------------------------------------------------------------------
     */

    public boolean checkUserId(String userId) {

        // Always accepts the id and stores it in USER_ID, the shared state that userRequest and
        // friendsRequest read, so both request methods always go ahead.
        USER_ID = userId;
        return true;
    }

    public String USER_ID = "";

    @Override
    public void requestProfile(String user_id) {
        if (checkUserId(user_id)) {
            userRequest();
        }
    }

    @Override
    public void requestFriends(String user_id) {
        if (checkUserId(user_id)) {
            friendsRequest();
        }
    }

    @Override
    public void logEvent(String name) {
        analiticSystem.logEvent(name);
    }

    /**
     * Asks users.get for USER_ID's profile with the photo, online and can_* fields that
     * UserVkListener reads. An exception while building or sending the request is reported as
     * onRequestError.
     */
    public void userRequest() {
        try {
            VKRequest request =
                    new VKRequest("users.get",
                            VKParameters.from("fields", "photo_100, online, can_post, can_see_all_posts, can_see_audio, can_write_private_message, can_send_friend_request", "user_ids", USER_ID));
            request.useSystemLanguage = true;
            request.executeWithListener(new UserVkListener());
        } catch (Exception ex) {
            game.onRequestError();
        }
    }

    public void friendsRequest() {
        try {
            // Integer.valueOf throws for a non-numeric USER_ID, which lands in the catch and
            // reports onRequestError; count limits the reply to 50 friends, each with the photo_50
            // field.
            VKRequest request =
                    new VKRequest("friends.get",
                            VKParameters.from("user_id", Integer.valueOf(USER_ID), "fields", "photo_50", "count", 50));
            request.useSystemLanguage = true;
            request.executeWithListener(new FriendsVkListener());
        } catch (Exception ex) {
            game.onRequestError();
        }
    }

    /**
     * Turns friends.get replies into FriendItem entries for the game; failed attempts and API
     * errors each report onRequestError.
     */
    class FriendsVkListener extends VKRequest.VKRequestListener {
        @Override
        public void onComplete(VKResponse response) {
            super.onComplete(response);

            com.badlogic.gdx.utils.Array<FriendItem> items = new com.badlogic.gdx.utils.Array<FriendItem>();
            try {

                // The friends sit under response.items in the JSON; a missing key throws and is
                // caught below.
                VKList<VKApiUser> lists = new VKList<VKApiUser>(response.json.getJSONObject("response").getJSONArray("items"), VKApiUser.class);
                for (VKApiUser v : lists) {

                    FriendItem item = new FriendItem();
                    item.name = v.first_name + " " + v.last_name;
                    item.photo50 = v.photo_50;
                    // online is kept as text, and FriendItem.isOnline looks in it for "true".
                    item.online = "" + v.online;
                    items.add(item);

                }
            } catch (Exception ex) {
                game.onRequestError();
            } finally {
                // This runs even after a parse error. The game then gets onRequestError followed
                // by onFriendsLoaded with whatever items were added before the failure, possibly
                // none.
                game.onFriendsLoaded(items);
            }
        }

        @Override
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
            Log.d(TAG, "attempNumber: " + attemptNumber + " totalAttempts: " + totalAttempts);
            game.onRequestError();
        }

        @Override
        public void onError(VKError error) {
            Log.d(TAG, "error: " + error.toString());
            game.onRequestError();
        }
    }

    /**
     * Turns a users.get reply into one UserProfileItem; if the reply holds several users, each
     * overwrites the item, so the last one's fields are kept.
     */
    class UserVkListener extends VKRequest.VKRequestListener {
        @Override
        public void onComplete(VKResponse response) {
            super.onComplete(response);

            UserProfileItem item = new UserProfileItem();

            try {
                VKList<VKApiUser> users = new VKList<VKApiUser>(response.json, VKApiUser.class);
                for (VKApiUser user : users) {

                    AUtils.print("USERID :" + user.id);


                    item.firstName = user.first_name;
                    item.lastName = user.last_name;
                    item.photo100 = user.photo_100;

                    item.userId = "" + user.id;
                    item.online = "" + user.online;
                    // The can_* values are read as strings from the raw fields JSON; a missing key
                    // throws and leaves the remaining fields unset.
                    item.canPost = user.fields.getString("can_post");
                    item.canSeeAllPosts = user.fields.getString("can_see_all_posts");
                    item.canSeeAudio = user.fields.getString("can_see_audio");
                    item.canWritePrivateMessage = user.fields.getString("can_write_private_message");
                    item.canSendFriendRequest = user.fields.getString("can_send_friend_request");
                }
            } catch (Exception ex) {
                game.onRequestError();
            } finally {
                // As in the friends listener, onProfileLoaded always follows, even after
                // onRequestError, and an empty reply gives an item whose fields are all null.
                game.onProfileLoaded(item);
            }

        }

        @Override
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
            Log.d(TAG, "attempNumber: " + attemptNumber + " totalAttempts: " + totalAttempts);
            game.onRequestError();
        }

        @Override
        public void onError(VKError error) {
            Log.d(TAG, "error: " + error.toString());
            game.onRequestError();
        }
    }

}
