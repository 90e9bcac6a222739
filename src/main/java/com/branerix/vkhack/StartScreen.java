/*
 * Runs the opening screen of a game that stages a mock console hack of a profile. The user types
 * an id and presses the button, and the screen stores the id on VkHackGame.ins and asks it for the
 * profile. That request answers by calling onRequestError or onProfileLoaded on the static ins.
 * Console lines pass through a queue that consoleDelayTimer drains one line at a time. Once the
 * queue is empty, brutforceTimer fills the last line with random guesses and then switches to
 * ProfileScreen.
 */
package com.branerix.vkhack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.text.SimpleDateFormat;
import java.util.Random;

public class StartScreen extends ScreenAdapter {


    /**
     * Each constructor points this at the newest instance, so a new StartScreen replaces the older
     * one as the target of the profile callbacks.
     */
    public static StartScreen ins;

    Stage stage;
    float consoleH;
    Label consoleLabel;
    float consoleLineH;
    TextButton hackButton;
    TextField userInputField;
    /**
     * A negative margin, so w + pad * 3 is the console width w - 120 and -pad * 1.5f is its left
     * inset of 60, which centres it.
     */
    int pad = -40;
    /**
     * A starting value only; createUI replaces it with the number of whole lines that fit in the
     * console height.
     */
    int MAX_CONSOLE_LINE_COUNT = 25;
    boolean brutforceActive = false;
    /**
     * Lines waiting to be printed, with the oldest at the end, because pop takes from the end.
     */
    Array<String> consoleQue = new Array<String>();
    /**
     * The lines now shown, oldest first, trimmed by addLog to MAX_CONSOLE_LINE_COUNT.
     */
    Array<String> arrStrings = new Array<String>();

    public StartScreen() {
        ins = this;
        // The world is always 800 wide and 800 to 1480 tall, so h depends on the screen's aspect
        // ratio.
        stage = new Stage(new ExtendViewport(800, 800, 800, 1480));
        Gdx.input.setInputProcessor(stage);
        w = stage.getViewport().getWorldWidth();
        h = stage.getViewport().getWorldHeight();

        stage.getDebugColor().set(Color.WHITE);
        shapeRenderer = new ShapeRenderer();
        createUI();


        addLogQue(AUtils.CHECK_INET);
        addLogQue(AUtils.CHECK_VKCOM);
        addLogQue(AUtils.PLZ_INPUT_ID);

    }

    @Override
    public void show() {
        setCanTouchEnable();
        if (stage != null) Gdx.input.setInputProcessor(stage);
    }

    float w, h;
    ShapeRenderer shapeRenderer;

    /**
     * render advances this timer only while brutforceActive is set and the queue is empty, so the
     * guessing starts after every profile line has been printed.
     */
    DarkTimer brutforceTimer = new DarkTimer(10, new DarkTimer.TimerListener() {
        @Override
        public void onUpdate(float timeValue) {
            if (brutforceActive) {
                // show a random "password guess" on the last console line
                String randStr = "";
                // The bound is drawn again on each pass, and the loop stops at the first draw not
                // above i. The guess is therefore 8 to 12 characters long.
                for (int i = 0; i < StartScreen.randInt(8, 12); i++) {
                    // Character codes from 50 to 150 inclusive, so the text is a mix of ASCII and
                    // Latin-1 symbols.
                    char ch = (char) StartScreen.randInt(50, 150);
                    randStr += ch;
                }
                updateLastLogLine(AUtils.START_PASSWORD + randStr);


            }
        }

        @Override
        public void onFinish() {
            // The last line holds the password line that onProfileLoaded queued, so the final
            // guess is replaced by stars in place.
            updateLastLogLine(AUtils.START_PASSWORD + generateStars());
            addLog(AUtils.HACKING_COMPLETE);


            brutforceActive = false;

            // The screen changes after a 0.2 second stage action, so the finished console stays
            // visible for a moment.
            stage.addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    VkHackGame.ins.setScreen(new ProfileScreen());
                }
            })));
        }
    });


    private String generateStars() {
        String str = "";
        for (int i = 0; i < StartScreen.randInt(8, 12); i++) {
            str += "*";
        }
        return str;
    }

    private String repeatChar(char ch, int howMany) {
        String s = "";
        for (int i = 1; i <= howMany; i++) {
            s += ch;
        }

        return s;
    }

    /**
     * Each time this timer finishes, it moves the oldest queued line into the console, if there is
     * one.
     */
    DarkTimer consoleDelayTimer = new DarkTimer(0.1f, new DarkTimer.TimerListener() {
        @Override
        public void onUpdate(float timeValue) {

        }

        @Override
        public void onFinish() {
            if (consoleQue.size > 0) {
                addLog(consoleQue.pop());
            }
        }
    });


    /**
     * These field initialisers run before the constructor body, so VkHackGame.font and miniFont
     * must already be loaded.
     */
    Label.LabelStyle labelStyle = new Label.LabelStyle(VkHackGame.font, Color.WHITE);
    Label.LabelStyle miniLabelStyle = new Label.LabelStyle(VkHackGame.miniFont, Color.WHITE);

    private void createUI() {
        Label warningLabel = new Label(AUtils.WARNING, miniLabelStyle);
        warningLabel.setAlignment(Align.center);
        warningLabel.setWrap(true);
        warningLabel.setWidth(w - 40);
        warningLabel.setPosition(w / 2, h - warningLabel.getHeight() - 10, Align.top);
        stage.addActor(warningLabel);


        // Worked example: h = 1000 gives 490, and 490 % 40 = 10, which cuts it to 480 and gives 12
        // lines.
        consoleH = h / 2 - 10;
        consoleLineH = 40;
        // round the console height down to a whole number of lines
        consoleH -= ((int) consoleH) % consoleLineH;
        MAX_CONSOLE_LINE_COUNT = (int) (consoleH / consoleLineH);
        // ConsoleZone's constructor creates consoleLabel, so it must run before the button below
        // reads consoleLabel's position.
        ConsoleZone consoleZone = new ConsoleZone(w + pad * 3, consoleH);
        consoleZone.setPosition(-pad * 1.5f, 120, Align.bottomLeft);

        stage.addActor(consoleZone);

        Image buttonDownImg = AUtils.createPixel(Color.GOLD, 10, 10);
        Image buttonUpImg = AUtils.createPixel(Color.WHITE, 10, 10);
        TextButton.TextButtonStyle hackButtonStyle = new TextButton.TextButtonStyle(buttonUpImg.getDrawable(), buttonDownImg.getDrawable(), buttonUpImg.getDrawable(), VkHackGame.font);
        hackButtonStyle.fontColor = Color.BLACK;

        hackButton = new TextButton(AUtils.START_BUTTON, hackButtonStyle);
        hackButton.setSize(w / 2, hackButton.getHeight() * 2);
        // consoleLabel is measured in the zone's own coordinates, so its top is consoleH. The
        // button then sits 170 above the zone's bottom edge at 120, which is 50 above the zone.
        hackButton.setPosition(w / 2, consoleLabel.getY(Align.top) + 170, Align.bottom);

        hackButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks are ignored while queued lines are still printing.
                if (!hasConsoleQue()) {
                    onHackBtnClicked();
                }
            }
        });


        Image cursor = AUtils.createPixel(Color.WHITE, 10, 10);
        Image selection = AUtils.createPixel(Color.GOLD, 10, 10);
        Image background = AUtils.createPixel(Color.BLACK, 10, 10);
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(VkHackGame.font, Color.WHITE, cursor.getDrawable(),
                selection.getDrawable(), background.getDrawable());
        userInputField = new TextField(AUtils.START_INPUT, style);
        userInputField.setDebug(true);
        userInputField.setAlignment(Align.center);
        userInputField.setSize(w + pad * 2, userInputField.getHeight() * 2);
        userInputField.setPosition(w / 2, hackButton.getY(Align.top) + 40, Align.bottom);

        userInputField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                if (key == '\n') {
                    textField.getOnscreenKeyboard().show(false);
                }
            }
        });

        // clear the placeholder text on first touch
        userInputField.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (userInputField.getText().contains(AUtils.START_INPUT)) {
                    userInputField.setText("");
                }
                // Returning false means this listener does not claim the touch, so it receives no
                // drag or release for it.
                return false;
            }

        });


        Label titleLabel = new Label(AUtils.START_TITLE, labelStyle);
        titleLabel.setAlignment(Align.center);
        titleLabel.setPosition(w / 2, userInputField.getY(Align.top) + 40, Align.bottom);


        stage.addActor(hackButton);
        stage.addActor(userInputField);
        stage.addActor(titleLabel);

    }


    private void onHackBtnClicked() {
        userInputField.getOnscreenKeyboard().show(false);
        // The raw field text becomes the id, and it is not checked here.
        VkHackGame.ins.USER_ID = userInputField.getText();
        VkHackGame.ins.requestProfile();
        // Input stays blocked until onRequestError or show turns it back on.
        setCanTouchDisable();
    }


    @Override
    public void render(float dt) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        shapeRenderer.setProjectionMatrix(stage.getCamera().combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.WHITE);

        shapeRenderer.rect(10, 0, w - 20, h - 5);


        shapeRenderer.end();


        consoleDelayTimer.update(dt);
        stage.act(dt);

        stage.draw();
        // Runs after stage.act, so the queue is checked after this frame's actions.
        if (brutforceActive && !hasConsoleQue()) {
            brutforceTimer.update(dt);
        }
    }

    private boolean hasConsoleQue() {
        return consoleQue.size > 0;
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();
    }

    // the queue is consumed from its end, so new lines go to the front
    private void addLogQue(String lineStr) {
        if (consoleQue.size <= 0) {
            consoleQue.add(lineStr);
        } else {
            consoleQue.insert(0, lineStr);
        }

    }

    private void addLog(String lineStr) {
        // Each line is stamped with the wall-clock time. Past the limit the oldest line is
        // dropped, so the console scrolls up.
        arrStrings.add(getCurTimeStr() + " :~ " + lineStr);
        if (arrStrings.size > MAX_CONSOLE_LINE_COUNT) {
            arrStrings.removeIndex(0);
        }
        updateTextInConsole();

    }

    /**
     * Needs at least one line in the console. In the guessing flow that line is the queued
     * password line.
     */
    private void updateLastLogLine(String lineStr) {
        int lastIndex = arrStrings.size - 1;
        arrStrings.set(lastIndex, getCurTimeStr() + " :~ " + lineStr);
        updateTextInConsole();

    }

    private void updateTextInConsole() {
        String consoleText = "";

        // Every change rebuilds the whole text, so the cost grows with the line count, which is
        // capped at MAX_CONSOLE_LINE_COUNT.
        for (int i = 0; i < arrStrings.size; i++) {
            consoleText += arrStrings.get(i) + "\n";
        }
        consoleLabel.setText(consoleText);
    }


    private String getCurTimeStr() {
        return timeToStringHMS(TimeUtils.millis());
    }


    /**
     * Formats in the default time zone, with a 24-hour clock.
     */
    private static String timeToStringHMS(long millis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(millis);

    }

    /**
     * Inclusive on both ends. For example, randInt(8, 12) gives nextInt(5) + 8, which is 8 to 12.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }


    public class ConsoleZone extends Group {

        public ConsoleZone(float localW, float localH) {
            consoleLabel = new Label("", labelStyle);
            consoleLabel.setAlignment(Align.topLeft);
            consoleLabel.setWrap(true);
            // The label is twice the world width and wider than the zone, so the clipping in draw
            // trims it.
            consoleLabel.setSize(w * 2, consoleH);
            addActor(consoleLabel);
            setSize(localW, localH);
            setDebug(true);
        }


        // clip the console text to the zone bounds
        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Flushing first makes sure sprites queued before this group are drawn without the
            // clip rectangle.
            batch.flush();
            clipBegin(getX(), getY(), getWidth(), getHeight());
            super.draw(batch, parentAlpha);

            clipEnd();
        }

    }

    public void onRequestError() {
        // Queued like any other line. Touch comes back at once, even while the message is still
        // waiting to print.
        addLogQue(AUtils.START_ERROR);
        setCanTouchEnable();
    }

    public void onProfileLoaded() {

        UserProfileItem userProfileItem = VkHackGame.ins.pItem;


        AUtils.print("StartScreen onProfileLoaded()");
        String[] arr = userProfileItem.getAllFieldsArray();
        for (String str :
                arr) {
            addLogQue(str);
        }
        // the guesses overwrite this line in place, so every field stays in the console
        addLogQue(AUtils.START_PASSWORD);

        // From now on render drives brutforceTimer, as soon as the queue has emptied.
        brutforceActive = true;
    }

    private void setCanTouchDisable() {
        userInputField.setTouchable(Touchable.disabled);
        hackButton.setTouchable(Touchable.disabled);

    }

    private void setCanTouchEnable() {
        userInputField.setTouchable(Touchable.enabled);
        hackButton.setTouchable(Touchable.enabled);
    }
}
