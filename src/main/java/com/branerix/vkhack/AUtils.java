/*
 * Static helpers for the libGDX side of the game: UI text constants, a logger, factories for fonts
 * and solid-colour images, sizing a group to its children, and blocking HTTP download of images
 * into textures. All downloads share the static bytes buffer. download fills it, and downloadImage
 * or downloadTexture decode it right away, before the next download overwrites it.
 */
package com.branerix.vkhack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AUtils {

    /**
     * Fonts from createFont get glyphs only for these characters, so any other character in drawn
     * text has no glyph.
     */
    public static final String FONT_CHARS = "абвгдежзийклмнопрстуфхцчшщъыьэюяabcdefghijklmnopqrstuvwxyzАБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.;:,{}\"?`'<>";

    public static String CHECK_INET = "Проверяем соединение..";
    public static String CHECK_VKCOM = "Проверяем связь с vk.com..";
    public static String PLZ_INPUT_ID = "Введите ID юзера вконтакте";
    public static String START_TITLE = "Введите id пользователя";
    public static String START_INPUT = "Коснитесь для ввода";
    public static String START_BUTTON = "Взлом";
    public static String START_PASSWORD = "пароль: ";
    public static String HACKING_COMPLETE = "Взломано. Входим в акк..";
    public static String START_ERROR = "[ошибка] ID или интернет";
    public static String PROFILE_MSGS = "Сообщения";
    public static String WARNING = "Внимание! " +
            "Далее вам нужно будет ввести ID пользователя вконтакте. " +
            "Эта информация является общедоступной. " +
            "Мы не собираем  и не храним ее. " +
            "Если Вы не хотите ничего вводить, просто выйдте из приложения.";

    public static void print(String message) {
        Gdx.app.log("VKHACKGAME", message);
    }

    /**
     * Builds the font from the bundled arial_bold.ttf at the given pixel size, colour and outline
     * width. The generator is disposed right after generating, so every call opens the file again.
     */
    public static BitmapFont createFont(int size, Color color, int borderWidth) {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("arial_bold.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = size;
        parameter.color = color;
        parameter.borderWidth = borderWidth;
        parameter.characters = FONT_CHARS;
        BitmapFont font = generator.generateFont(parameter);
        generator.dispose();
        return font;
    }

    /**
     * Makes a 1x1 texture of the colour and stretches it through the Image size. For example,
     * black with w 100 and h 2 gives a 100 by 2 bar. The texture is not disposed here and stays
     * with the returned Image.
     */
    public static Image createPixel(Color color, float w, float h) {
        Pixmap pixmap = new Pixmap(1,1, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.drawPixel(0,0);
        Texture pixmaptex = new Texture(pixmap);
        pixmap.dispose();
        Image tmp = new Image(pixmaptex);
        tmp.setSize(w,h);
        return tmp;
    }

    public static void setGroupSize(Group group) {
        Vector2 size = calcGroupSize(group.getChildren().toArray());
        group.setSize(size.x, size.y);
    }

    /**
     * Returns the width and height of the box that spans all the actors' edges. Actors at x 10
     * with width 20 and at x 50 with width 30 give minX 10 and maxX 80, so the width is 70. It
     * needs at least one actor, or the sentinels below come back unchanged.
     */
    public static Vector2 calcGroupSize(Actor[] actors) {
        float minX = Integer.MAX_VALUE;
        float minY = Integer.MAX_VALUE;
        float maxX = Integer.MIN_VALUE;
        float maxY = Integer.MIN_VALUE;

        for (Actor actor: actors) {
            minX = Math.min(minX, actor.getX(Align.left));
            minY = Math.min(minY, actor.getY(Align.bottom));

            maxX = Math.max(maxX, actor.getX(Align.right));
            maxY = Math.max(maxY, actor.getY(Align.top));
        }

        return new Vector2(maxX - minX, maxY - minY);
    }

    static byte[] bytes = new byte[10*1024*20];

    /**
     * Reads the whole response body into out and returns the byte count. Any exception is logged
     * and gives 0, so callers cannot tell a failure from an empty body.
     */
    private static int download (byte[] out, String url) {
        InputStream in = null;
        try {
            HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(true);
            conn.connect();
            in = conn.getInputStream();
            int total = 0;
            // read can return fewer bytes than asked for, so this loops, appending at offset
            // total, until end of stream (-1).
            while (true) {
                int length = in.read(out, total, out.length - total);
                if (length == -1) break;
                total += length;
            }
            return total;
        } catch (Exception ex) {
            AUtils.print("Fuck Error: " + ex.getMessage());
        } finally {
            StreamUtils.closeQuietly(in);
        }
        return 0;
    }

    /**
     * Decodes the downloaded bytes into a linearly filtered texture wrapped in an Image, or
     * returns null when the download gave 0 bytes.
     */
    public static Image downloadImage(String url) {
        int numBytes = download(bytes, url);
        Image image;
        if (numBytes != 0) {
            // Pixmap decodes only the first numBytes of the shared buffer; the bytes after that
            // are left over from earlier downloads.
            final Pixmap pixmap = new Pixmap(bytes, 0, numBytes);
            Texture tex = new Texture(pixmap);
            pixmap.dispose();
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            image = new Image(tex);
        } else {
            image = null;
        }
        return image;

    }


    /**
     * Same steps as downloadImage, but returns the bare Texture, or null when nothing was
     * downloaded; the caller owns the texture and has to dispose it.
     */
    public static Texture downloadTexture(String url) {
        int numBytes = download(bytes, url);
        Texture texture;
        if (numBytes != 0) {
            final Pixmap pixmap = new Pixmap(bytes, 0, numBytes);
            texture = new Texture(pixmap);
            pixmap.dispose();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } else {
            texture = null;
        }
        return texture;
    }


}
