/*
 * Runs the game: it builds two shared fonts, shows a start screen and drives a chain of callbacks
 * through an injected request handler. Loading runs requestProfile, then onProfileLoaded stores
 * the profile and calls requestFriends, then onFriendsLoaded fills two static lists and gives
 * every friend one message and one time label. After that it tells the start screen the data is
 * ready. The fonts, handler and lists are static, so other classes read them without holding an
 * instance, and `ins` points at the most recently built game.
 */
package com.branerix.vkhack;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;

import java.text.SimpleDateFormat;

public class VkHackGame extends Game {



    /**
     * This id is passed to the handler for both the profile request and the friends request.
     */
    public String USER_ID = "9322150";
    /**
     * These fonts are static and are only valid between create() and dispose(). Any screen that
     * draws with them before create() would find null.
     */
    static BitmapFont font;
    static BitmapFont miniFont;
    /**
     * The handler is static so that the static logEvent can reach it. While it is null, the
     * request methods and logEvent do nothing.
     */
    static IRequestHandler handler;
    /**
     * Both lists are rebuilt from scratch on each onFriendsLoaded call. That replaces whatever
     * another screen may still hold from an earlier load.
     */
    public static Array<String> listOfMessages;
    public static Array<String> listOfTimes;

    /**
     * The callbacks fill these fields: pItem comes from onProfileLoaded and friendItems from
     * onFriendsLoaded. Both stay null until then.
     */
    public Array<FriendItem> friendItems;
    public UserProfileItem pItem;

    /**
     * This holds a static reference to the game. It is set in the constructor, so a second
     * instance would replace the first.
     */
    static VkHackGame ins = null;

    public VkHackGame()
    {
        ins = this;
    }


    @Override
    public void create() {
        font = AUtils.createFont(35, Color.WHITE, 0);
        // Linear filtering on the glyph texture smooths the text when the font is drawn scaled
        // instead of at its native size. miniFont gets the same treatment below.
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        miniFont = AUtils.createFont(20, Color.WHITE, 0);
        miniFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The start screen is kept in a field as well as set as the current screen.
        // onRequestError, onFriendsLoaded and setStartScreen call back into it later, so create()
        // must run before any request result arrives.
        setScreen(startScreen = new StartScreen());
    }

    @Override
    public void render() {
        // The screen is cleared to opaque black each frame before the active screen draws, so
        // nothing from the previous frame stays visible.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        super.render();
    }

    @Override
    public void dispose() {
        // The fonts are disposed after the superclass. Because they are static, any later draw
        // that uses them would touch disposed textures.
        super.dispose();
        font.dispose();
        miniFont.dispose();
    }

    /**
     * This is the only setter for the static handler. Call it before requestProfile, or the load
     * chain never starts.
     */
    public void setRequestHandler(IRequestHandler handler) {
        VkHackGame.handler = handler;
    }

    /**
     * This is the first step of the load chain. The handler is expected to answer with
     * onProfileLoaded or onRequestError; a null handler silently does nothing.
     */
    public void requestProfile() {
        AUtils.print("VKhackGame requestProfile()");
        if(handler != null) {
            handler.requestProfile(USER_ID);
        }
    }

    public void requestFriends() {
        AUtils.print("VKhackGame requestFriends()");
        if(handler != null) {
            handler.requestFriends(USER_ID);
        }
    }

    StartScreen startScreen;
    /**
     * This forwards a failed request to the start screen. It depends on startScreen having been
     * set in create().
     */
    public void onRequestError() {
        AUtils.print("VKHackGame onRequestError()");
        startScreen.onRequestError();
    }


    /**
     * The profile must be stored before the friends arrive, because createListOfMessages reads
     * pItem.firstName. For that reason requestFriends is only started from here.
     */
    public void onProfileLoaded(UserProfileItem _profileItem) {
        AUtils.print("VKHackGame onProfileLoaded()");
        pItem = _profileItem;
        requestFriends();
    }

    public void onFriendsLoaded(Array<FriendItem> _friendItems) {
        friendItems = _friendItems;
        // The order matters. Both lists must exist before processWithMessagesAndTimes indexes into
        // them, and only then is the start screen notified.
        createListOfMessages();
        createListOfTimes();
        processWithMessagesAndTimes();

        startScreen.onProfileLoaded();
    }

    /**
     * This returns true only when it actually switched screens, so a caller can tell whether the
     * start screen was already showing.
     */
    public boolean setStartScreen() {
        if(getScreen() != startScreen) {
            setScreen(startScreen);
            return true;
        }
        return false;
    }

    /**
     * This is static so any class can log without a game reference. The event is dropped when no
     * handler has been set.
     */
    public static void logEvent(String what) {
        if(handler != null) {
            handler.logEvent(what);
        }
    }

    /**
     * This builds 100 chat lines, some of them with the profile's first name inserted. It fails
     * with a NullPointerException if pItem has not been set yet.
     */
    public void createListOfMessages() {
        listOfMessages = new Array<String>();

        listOfMessages.add(pItem.firstName + " давай завтра поговорим");
        listOfMessages.add(pItem.firstName + " до завтра))");
        listOfMessages.add(pItem.firstName + " , как ты вообще?)");
        listOfMessages.add(pItem.firstName + " , давно не общались очеьн))");
        listOfMessages.add(pItem.firstName + " , дааа, мы в свое время круто отрывались...)))");
        listOfMessages.add(pItem.firstName + " , спокойной ночи)");
        listOfMessages.add("Спасибо, " + pItem.firstName + ")");
        listOfMessages.add("Здравствуй, " + pItem.firstName + ")" );
        listOfMessages.add("Пока, " + pItem.firstName +  "!!");
        listOfMessages.add("Спасибо большое), " + pItem.firstName +  "!)");
        listOfMessages.add(pItem.firstName + " , давно не общались очеьн))");
        listOfMessages.add(pItem.firstName + " , от тебя чего-то спам идет...");
        listOfMessages.add("привеет) " + pItem.firstName + ", как ты?)");
        listOfMessages.add("привет! " + pItem.firstName + " как ты поживаешь?)");
        listOfMessages.add("привет)");
        listOfMessages.add("как дела");
        listOfMessages.add("че молчишь");
        listOfMessages.add("не тупи");
        listOfMessages.add("выходной*");
        listOfMessages.add("хахаххаха");
        listOfMessages.add("завтра увидимся?");
        listOfMessages.add("давай, пока");
        listOfMessages.add("ты куда завтра собираешься?");
        listOfMessages.add("ну как встретились");
        listOfMessages.add("давай");
        listOfMessages.add("Привет)");
        listOfMessages.add("давай, пока");
        listOfMessages.add("Оке");
        listOfMessages.add("Хорошо, в отпуске всегда хорошо!");
        listOfMessages.add("О, отлично тогда");
        listOfMessages.add("Ага, уже) говорит нет ничего)))");
        listOfMessages.add("Да тоже хорошо всё) ");
        listOfMessages.add("все отлично!))");
        listOfMessages.add("привет, нет");
        listOfMessages.add("пока еще нет");
        listOfMessages.add("спасибо большое)");
        listOfMessages.add("жаль, что не получилось...(");
        listOfMessages.add("Да все ок, а твоя как");
        listOfMessages.add("у него вроде прикольней выглядит клава)");
        listOfMessages.add("ну если не нужна, то не выкидывай, я бы забрал)");
        listOfMessages.add("да я в общем говорю)");
        listOfMessages.add("а потом от других много чего узнаешь)");
        listOfMessages.add("Наверное...))");
        listOfMessages.add("все так говорят)");
        listOfMessages.add("скину, частично)там итак дофига))");
        listOfMessages.add("тебе все что есть у меня с тобой?)");
        listOfMessages.add("А что за город");
        listOfMessages.add("меня давно не спрашивали)");
        listOfMessages.add("поздравляю, теперь обмывать?))");
        listOfMessages.add("ну познакомишься))не проблема же)");
        listOfMessages.add("ну и правильно)");
        listOfMessages.add("почти, говоришь...)))");
        listOfMessages.add("фотка долго висит)");
        listOfMessages.add("но нет)");
        listOfMessages.add("У тебя много же)");
        listOfMessages.add("Вооот))) молодец)");
        listOfMessages.add("Ахаха щас");
        listOfMessages.add("всегда пожалуйста)");
        listOfMessages.add("не хочу навязываться)");
        listOfMessages.add("пиши потом, если желание будет");
        listOfMessages.add("ну привет)");
        listOfMessages.add("да просто что в этом такого)_)");
        listOfMessages.add("почему никогда?)");
        listOfMessages.add("когда уезжаешь?)");
        listOfMessages.add("ааа, ничего себе)");
        listOfMessages.add("с друзьями");
        listOfMessages.add("ну что-то типо того)");
        listOfMessages.add("добрый вечер?)");
        listOfMessages.add("я люблю кушать))");
        listOfMessages.add("ну весь набор при тебе))");
        listOfMessages.add("куда это?)");
        listOfMessages.add("неееееет, никогда не буду!!!");
        listOfMessages.add("а как же иначе)");
        listOfMessages.add("устаешь небось на такой работе-то?)");
        listOfMessages.add("как так можно))");
        listOfMessages.add("хмм, ну,конечно, все возможно)");
        listOfMessages.add("почему нет фотографий с отдыха?))");
        listOfMessages.add("здорово же)");
        listOfMessages.add("зачем вообще этот инстаграм?) хрень же)");
        listOfMessages.add("Да нормально");
        listOfMessages.add("да вообще без выходных)");
        listOfMessages.add("а работаешь где-нибудь?)");
        listOfMessages.add("А каких следовало бы?))");
        listOfMessages.add("ну да это классно)");
        listOfMessages.add("30 мин)");
        listOfMessages.add("Ты здесь еще?)");
        listOfMessages.add("приятного просмотра)");
        listOfMessages.add("Понятно)");
        listOfMessages.add("какую книжку читаешь?)");
        listOfMessages.add("ты сейчас на работе?)");
        listOfMessages.add("оставлю выбор за тобой)");
        listOfMessages.add("а где именно встретимся?)");
        listOfMessages.add("привет) как ты? как работа?)");
        listOfMessages.add("спаааать)");
        listOfMessages.add("как проснусь)");
        listOfMessages.add("просто еще не знаю со скольки");
        listOfMessages.add("ну как все прошло?");
        listOfMessages.add("как вообще жизнь?");
        listOfMessages.add("напьюсь скорее всего)");
        listOfMessages.add("а что, есть предложения по работе?)");

        // The shuffle uses a random order, so each load pairs friends with different messages. The
        // times list is not shuffled.
        listOfMessages.shuffle();

        AUtils.print("VkHackGame listOfMessages size: " + listOfMessages.size);
    }

    /**
     * This builds 101 time labels ordered from newest to oldest. They run from clock times earlier
     * today, to a repeated "yesterday" word, to computed dates, and then to fixed dates.
     */
    public void createListOfTimes() {
        listOfTimes = new Array<String>();

        // Every offset below is subtracted from this single snapshot, so all the labels stay
        // consistent with one another. SimpleDateFormat uses the device's default time zone.
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy");

        // These 13 entries are clock times. For example, 7800000 ms is 2 h 10 min ago, and the
        // last one, 29880000 ms, is 8 h 18 min ago. Because the offsets grow, later entries are
        // older.
        listOfTimes.add(sdf.format(date - 7800000));
        listOfTimes.add(sdf.format(date - 8700000));
        listOfTimes.add(sdf.format(date - 9420000));
        listOfTimes.add(sdf.format(date - 13800000));
        listOfTimes.add(sdf.format(date - 17220000));
        listOfTimes.add(sdf.format(date - 17940000));
        listOfTimes.add(sdf.format(date - 19260000));
        listOfTimes.add(sdf.format(date - 22020000));
        listOfTimes.add(sdf.format(date - 23280000));
        listOfTimes.add(sdf.format(date - 24060000));
        listOfTimes.add(sdf.format(date - 25380000));
        listOfTimes.add(sdf.format(date - 27360000));
        listOfTimes.add(sdf.format(date - 29880000));

        // This adds 29 identical day labels, which fill entries 13 to 41.
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");
        listOfTimes.add("вчера");

        // These 33 entries are formatted as day.month.year. The first, 90000000 ms, is 25 h back,
        // and the last, 1065600000 ms, is about 12 days 8 h back. They also grow in age down the
        // list.
        listOfTimes.add(sdf2.format(date - 90000000));
        listOfTimes.add(sdf2.format(date - 104400000));
        listOfTimes.add(sdf2.format(date - 147600000));
        listOfTimes.add(sdf2.format(date - 154800000));
        listOfTimes.add(sdf2.format(date - 201600000));
        listOfTimes.add(sdf2.format(date - 226800000));
        listOfTimes.add(sdf2.format(date - 252000000));
        listOfTimes.add(sdf2.format(date - 320400000));
        listOfTimes.add(sdf2.format(date - 363600000));
        listOfTimes.add(sdf2.format(date - 403200000));
        listOfTimes.add(sdf2.format(date - 414000000));
        listOfTimes.add(sdf2.format(date - 486000000));
        listOfTimes.add(sdf2.format(date - 525600000));
        listOfTimes.add(sdf2.format(date - 572400000));
        listOfTimes.add(sdf2.format(date - 604800000));
        listOfTimes.add(sdf2.format(date - 608400000));
        listOfTimes.add(sdf2.format(date - 640800000));
        listOfTimes.add(sdf2.format(date - 666000000));
        listOfTimes.add(sdf2.format(date - 680400000));
        listOfTimes.add(sdf2.format(date - 702000000));
        listOfTimes.add(sdf2.format(date - 802800000));
        listOfTimes.add(sdf2.format(date - 813600000));
        listOfTimes.add(sdf2.format(date - 846000000));
        listOfTimes.add(sdf2.format(date - 864000000));
        listOfTimes.add(sdf2.format(date - 918000000));
        listOfTimes.add(sdf2.format(date - 936000000));
        listOfTimes.add(sdf2.format(date - 954000000));
        listOfTimes.add(sdf2.format(date - 968400000));
        listOfTimes.add(sdf2.format(date - 979200000));
        listOfTimes.add(sdf2.format(date - 1004400000));
        listOfTimes.add(sdf2.format(date - 1015200000));
        listOfTimes.add(sdf2.format(date - 1044000000));
        listOfTimes.add(sdf2.format(date - 1065600000));

        // The remaining 26 entries are fixed date strings. They do not depend on the current time.
        listOfTimes.add("26.12.2015");

        listOfTimes.add("15.09.2015");
        listOfTimes.add("19.07.2015");
        listOfTimes.add("07.04.2015");
        listOfTimes.add("01.02.2015");
        listOfTimes.add("09.01.2015");
        listOfTimes.add("11.12.2014");
        listOfTimes.add("18.10.2014");
        listOfTimes.add("15.09.2014");
        listOfTimes.add("25.07.2014");
        listOfTimes.add("04.06.2014");
        listOfTimes.add("19.05.2014");
        listOfTimes.add("13.03.2014");
        listOfTimes.add("29.01.2014");
        listOfTimes.add("13.12.2013");
        listOfTimes.add("08.10.2013");
        listOfTimes.add("19.09.2013");
        listOfTimes.add("14.07.2013");
        listOfTimes.add("22.06.2013");
        listOfTimes.add("30.04.2013");
        listOfTimes.add("18.03.2013");
        listOfTimes.add("12.02.2013");
        listOfTimes.add("29.12.2012");
        listOfTimes.add("06.06.2012");
        listOfTimes.add("13.01.2012");
        listOfTimes.add("03.01.2012");

        AUtils.print("VkHackGame listOfTimes size: " + listOfTimes.size);
    }

    /**
     * Each friend, in list order, gets a message and a time chosen by its position. Because the
     * times are not shuffled, friends further down the list get older-looking timestamps.
     */
    public void processWithMessagesAndTimes() {
        int i = 0;
        for(FriendItem item: friendItems) {
            // The index wraps modulo size-1, which is 99 for messages and 100 for times. For
            // example, friend 100 gets message index 1 (100 % 99) and time index 0 (100 % 100).
            item.message =  listOfMessages.get(i%(listOfMessages.size-1));
            item.time = listOfTimes.get(i%(listOfTimes.size-1));
            i++;
        }
    }

}
