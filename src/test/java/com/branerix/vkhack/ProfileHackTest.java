/*
 * End-to-end Robolectric tests that drive StartScreen as a user would, typing an id and tapping
 * the hack button, then follow the game to ProfileScreen and check the console text, the parsed
 * profile and friend data, the actors built and the handling of Back. A server process listening
 * on local port 443 is started once per test JVM before any test runs. Each test then launches a
 * fresh activity and keeps StartScreen.ins. The helpers wait by drawing frames until a condition
 * holds, and texts and images walk actor trees to compare what is on screen.
 */
package com.branerix.vkhack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.branerix.vkhack.host.AndroidDevice;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3 to 6 through AndroidLauncher and the real VK SDK, against the VK API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ProfileHackTest {

    static final String PHOTO_MISSING = "https://api.vk.com/photo/404.png";

    AndroidDevice<AndroidLauncher> device;
    StartScreen screen;

    /** Starts stubs/vk-api/VkApiStub.java with its data file, once for the test JVM. */
    @BeforeClass
    public static void startVkApi() throws Exception {
        // If anything already accepts connections on port 443, no second process is started, so
        // one server serves every test class in the JVM.
        if (listening()) return;
        // If this property is unset, the paths begin with "null/", the process exits, and the
        // isAlive check below fails with the log hint.
        String dir = System.getProperty("vk.api.dir");
        // The JVM running the tests launches the server from its single source file, with the data
        // file as its argument; its output and errors both go to target/vk-api.log.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                dir + "/VkApiStub.java", dir + "/users.txt")
                .redirectErrorStream(true).redirectOutput(new File("target/vk-api.log")).start();
        // The server is left running between tests and killed only when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls at most 300 times, sleeping 100 ms each round on top of a connect timeout of up to
        // 200 ms, so this waits between about 30 and 90 seconds before giving up.
        for (int i = 0; i < 300 && !listening(); i++) {
            assertTrue("VK API stand-in stopped, see target/vk-api.log", server.isAlive());
            Thread.sleep(100);
        }
    }

    /**
     * Any failure to connect within 200 ms counts as not listening; try-with-resources closes the
     * probe socket either way.
     */
    static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void launch() {
        device = AndroidDevice.launch(AndroidLauncher.class);
        screen = StartScreen.ins;
    }

    String console() {
        return screen.consoleLabel.getText().toString();
    }

    /** Waits for the console to finish printing, then types the id and taps the hack button. */
    void hack(String userId) {
        // An empty queue means the start lines have all been printed; taps made while printing are
        // ignored, so the test must wait for this.
        assertTrue(device.framesUntil(() -> screen.consoleQue.size == 0, 5000));
        device.tap(screen.userInputField);
        device.type(userId);
        // Confirms that the tap cleared START_INPUT and that only the typed id remains.
        assertEquals(userId, screen.userInputField.getText());
        device.tap(screen.hackButton);
    }

    ProfileScreen hackedProfile(String userId) {
        hack(userId);
        assertTrue(console(), device.framesUntil(() -> VkHackGame.ins.getScreen() instanceof ProfileScreen, 30000));
        // One more frame, so the new screen has rendered once before it is inspected.
        device.frame();
        return (ProfileScreen) VkHackGame.ins.getScreen();
    }

    /**
     * Walks depth first in child order and collects label texts from nested groups as well.
     */
    static List<String> texts(Group group) {
        List<String> texts = new ArrayList<>();
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label) texts.add(((Label) actor).getText().toString());
            if (actor instanceof Group) texts.addAll(texts((Group) actor));
        }
        return texts;
    }

    /**
     * Counts only direct children and does not descend into nested groups.
     */
    static int images(Group group) {
        int count = 0;
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Image) count++;
        }
        return count;
    }

    @Test
    public void hackPrintsProfileThenPasswordAndOpensProfileScreen() {
        hackedProfile("1");
        String[] lines = console().split("\n");
        String[] fields = VkHackGame.ins.pItem.getAllFieldsArray();
        assertEquals("first_name = Иван", fields[1]);
        assertEquals("online = true", fields[4]);
        assertEquals("can_see_audio = 0", fields[7]);
        // The console ends with the fields, then the password line, then the completion line; for
        // example, with 12 lines and 8 fields the fields start at index 2.
        int first = lines.length - fields.length - 2;
        for (int i = 0; i < fields.length; i++) {
            assertTrue(lines[first + i], lines[first + i].endsWith(" :~ " + fields[i]));
        }
        // Matches START_PASSWORD followed by 8 to 12 asterisks at the end of the line.
        assertTrue(lines[lines.length - 2], lines[lines.length - 2].matches(".* :~ " + AUtils.START_PASSWORD + "\\*{8,12}"));
        assertTrue(lines[lines.length - 1].endsWith(" :~ " + AUtils.HACKING_COMPLETE));

        assertEquals(4, VkHackGame.ins.friendItems.size);
        for (FriendItem friend : VkHackGame.ins.friendItems) {
            assertNotNull(friend.getMessage());
            assertNotNull(friend.getTime());
        }
    }

    @Test
    public void unknownIdPrintsErrorAndControlsWorkAgain_tapsWhilePrintingAreIgnored() {
        // Right after launch the start lines are still queued for printing.
        assertTrue(screen.consoleQue.size > 0);
        device.tap(screen.hackButton);
        // The tap is ignored rather than acted on, so the button stays enabled.
        assertEquals(Touchable.enabled, screen.hackButton.getTouchable());

        hack("999");
        // Both controls stay disabled until the request answers.
        assertEquals(Touchable.disabled, screen.hackButton.getTouchable());
        // Waits up to 10 s for the error to be the last console line, trailing newline included.
        assertTrue(console(), device.framesUntil(() -> console().endsWith(" :~ " + AUtils.START_ERROR + "\n"), 10000));
        assertEquals(Touchable.enabled, screen.hackButton.getTouchable());
        assertEquals(Touchable.enabled, screen.userInputField.getTouchable());
        assertSame(screen, VkHackGame.ins.getScreen());
    }

    @Test
    public void profileScreenShowsUserAndFriendsWithMessagesTimesPhotosAndOnlineState() {
        ProfileScreen profile = hackedProfile("1");
        List<String> texts = texts(profile.stage.getRoot());
        assertTrue(texts.toString(), texts.contains("Иван Петров"));
        assertTrue(texts.contains("online"));
        assertTrue(texts.contains(AUtils.PROFILE_MSGS));
        assertNotNull(VkHackGame.ins.pItem.photoImg);
        // the downloaded pixmap is freed once it is on the GPU
        assertTrue(((PixmapTextureData) VkHackGame.ins.pItem.photoImg.getTextureData()).consumePixmap().isDisposed());

        Array<FriendItem> friends = VkHackGame.ins.friendItems;
        String[] names = {"Мария Смирнова", "Alex Brown", "Ольга Иванова", "Пётр Сидоров"};
        // The table has one child actor per friend, namely the group built for that row.
        assertEquals(friends.size, profile.friendsTable.getChildren().size);
        for (int i = 0; i < friends.size; i++) {
            FriendItem friend = friends.get(i);
            Group row = (Group) profile.friendsTable.getChildren().get(i);
            // The order name, message, time is the order in which createFriendGroup adds its
            // labels.
            assertEquals(List.of(names[i], friend.getMessage(), friend.getTime()), texts(row));
            assertNotNull(friend.photoImg);
            // the photo, and a marker when the friend is online
            assertEquals(friend.isOnline() ? 2 : 1, images(row));
        }
        assertTrue(friends.get(1).isOnline());
        assertFalse(friends.get(2).isOnline());
    }

    @Test
    public void photoThatFailsToDownloadLeavesItsPlaceEmpty() {
        UserProfileItem user = new UserProfileItem("7", "Нет", "Фото", PHOTO_MISSING, "false", "0", "0", "0", "0", "0");
        FriendItem friend = new FriendItem();
        friend.name = "Без Фото";
        friend.online = "false";
        friend.photo50 = PHOTO_MISSING;
        VkHackGame.ins.pItem = user;
        VkHackGame.ins.friendItems = new Array<>(new FriendItem[]{friend});
        // The same three calls that assign messages and times are run by hand, because
        // ProfileScreen reads them while it is constructed.
        VkHackGame.ins.createListOfMessages();
        VkHackGame.ins.createListOfTimes();
        VkHackGame.ins.processWithMessagesAndTimes();

        // Constructed directly instead of through the game's screen switch; the photo downloads
        // happen inside this constructor.
        ProfileScreen profile = new ProfileScreen();
        assertNull(user.photoImg);
        assertNull(friend.photoImg);
        // Zero images: there is no photo, and the friend is offline, so there is no mark either.
        assertEquals(0, images((Group) profile.friendsTable.getChildren().get(0)));
        assertTrue(texts(profile.stage.getRoot()).contains("Нет Фото"));
    }

    @Test
    public void backOnProfileReturnsToStartScreen_backOnStartScreenCloses() {
        // User 6 is offline and has no friends, so the table is empty.
        ProfileScreen profile = hackedProfile("6");
        assertTrue(texts(profile.stage.getRoot()).contains("offline"));
        assertEquals(0, profile.friendsTable.getChildren().size);

        // The first Back leaves the profile, restores StartScreen with its controls enabled, and
        // keeps the activity running.
        device.key(KeyEvent.KEYCODE_BACK);
        assertSame(screen, VkHackGame.ins.getScreen());
        assertEquals(Touchable.enabled, screen.hackButton.getTouchable());
        assertEquals(Touchable.enabled, screen.userInputField.getTouchable());
        assertFalse(device.activity.isFinishing());

        // A second Back on StartScreen finishes the activity.
        device.key(KeyEvent.KEYCODE_BACK);
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void consoleKeepsItsLastLinesInOrder() {
        int max = screen.MAX_CONSOLE_LINE_COUNT;
        // Adds max-2 error lines to the 3 start lines, one more than fits; with max 20 that is 21
        // lines, so the first start line is dropped.
        for (int i = 0; i < max - 2; i++) {
            screen.onRequestError();
        }
        assertTrue(device.framesUntil(() -> screen.consoleQue.size == 0, 10000));
        String[] lines = console().split("\n");
        assertEquals(max, lines.length);
        // the oldest of the three start lines was dropped
        assertTrue(lines[0], lines[0].endsWith(" :~ " + AUtils.CHECK_VKCOM));
        assertTrue(lines[max - 1].endsWith(" :~ " + AUtils.START_ERROR));
    }

    @Test
    public void messagesAndTimesWrapAroundForManyFriends() {
        VkHackGame game = VkHackGame.ins;
        game.pItem = new UserProfileItem("1", "Иван", "Петров", "", "true", "1", "1", "1", "1", "1");
        game.friendItems = new Array<>();
        // 120 friends, more than the 100 messages, so entries must be reused.
        for (int i = 0; i < 120; i++) {
            game.friendItems.add(new FriendItem());
        }
        game.createListOfMessages();
        game.createListOfTimes();
        game.processWithMessagesAndTimes();

        Array<String> messages = VkHackGame.listOfMessages;
        Array<String> times = VkHackGame.listOfTimes;
        assertEquals(100, messages.size);
        // The assertions fix the wrap point: friend 5 keeps message 5 while friend 99 is already
        // back at message 0, and times wrap at the same point relative to their list size.
        assertEquals(messages.get(5), game.friendItems.get(5).getMessage());
        assertEquals(messages.get(0), game.friendItems.get(99).getMessage());
        assertEquals(times.get(98), game.friendItems.get(98).getTime());
        assertEquals(times.get(0), game.friendItems.get(times.size - 1).getTime());
    }
}
