/*
 * Robolectric tests that launch AndroidLauncher through AndroidDevice on a 480x800 dp mdpi
 * configuration and check from outside what a user gets: the window layout, the analytics calls
 * and the first screen. Analytics is observed by reading the Android log entries tagged
 * FlurryAgent that ShadowLog collects. Each test starts from a fresh launch in the @Before method.
 */
package com.branerix.vkhack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.branerix.vkhack.host.AndroidDevice;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Starts the app as its users do: MyApplication, then AndroidLauncher running VkHackGame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AndroidLauncherTest {

    AndroidDevice<AndroidLauncher> device;

    @Before
    public void launch() {
        device = AndroidDevice.launch(AndroidLauncher.class);
    }

    /**
     * Returns the message text of each FlurryAgent log entry, in the order logged.
     */
    static List<String> flurryLog() {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void launchShowsGameWithBannerAndStartsAnalytics() {
        // The game view's parent must be the RelativeLayout that holds the background colour and
        // the banner.
        RelativeLayout layout = (RelativeLayout) device.view.getParent();
        assertEquals(Color.parseColor("#96CA4E"), ((ColorDrawable) layout.getBackground()).getColor());
        // The game view is child 0 and the banner child 1, so the banner is drawn over the game.
        assertSame(device.view, layout.getChildAt(0));
        View banner = layout.getChildAt(1);
        assertTrue(banner instanceof AdView);
        // getRules is indexed by rule verb; RelativeLayout.TRUE marks a rule set with no anchor
        // view.
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);

        List<String> flurry = flurryLog();
        assertTrue(flurry.toString(), flurry.contains("logEvent onCreate"));
        // Only the prefix is matched, because the API key follows after a space.
        assertTrue(flurry.toString(), flurry.stream().anyMatch(msg -> msg.startsWith("onStartSession")));

        int flags = device.activity.getWindow().getDecorView().getSystemUiVisibility();
        int hidden = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Masking checks that the three hiding flags are all set and ignores any other flags.
        assertEquals(hidden, flags & hidden);
        assertTrue(VkHackGame.ins.getScreen() instanceof StartScreen);
    }

    @Test
    public void startScreenPrintsQueuedLinesOneAtATimeAndFieldClearsOnTouch() {
        StartScreen screen = StartScreen.ins;
        String[] expected = {AUtils.CHECK_INET, AUtils.CHECK_VKCOM, AUtils.PLZ_INPUT_ID};
        int printed = 0;
        for (int frame = 0; frame < 200 && printed < expected.length; frame++) {
            device.frame();
            String[] lines = screen.consoleLabel.getText().toString().split("\n");
            // "".split("\n") gives one empty string, so an empty console counts as zero lines
            // instead of one.
            int count = lines[0].isEmpty() ? 0 : lines.length;
            // Checked on every frame, this fails if two new lines ever appear in the same frame.
            assertTrue("more than one line at a time", count <= printed + 1);
            if (count == printed + 1) {
                // Only the text after " :~ " is checked; the prefix before it is not.
                assertTrue(lines[printed], lines[printed].endsWith(" :~ " + expected[printed]));
                printed++;
            }
        }
        assertEquals(expected.length, printed);

        assertEquals(AUtils.START_INPUT, screen.userInputField.getText());
        device.tap(screen.userInputField);
        // A tap on the field clears its START_INPUT text.
        assertEquals("", screen.userInputField.getText());
    }

    @Test
    public void gameEventsReachAnalytics() {
        VkHackGame.logEvent("profile_opened");
        assertTrue(flurryLog().contains("logEvent profile_opened"));
    }
}
