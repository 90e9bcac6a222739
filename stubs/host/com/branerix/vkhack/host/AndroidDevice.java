// Android host stand-in for the tests: the parts of a device that Robolectric lacks. It installs
// the package signed, as a real install is; offers a GPU that draws nothing (GL20 and GL10 that
// answer every call as a working driver would); and plays the GL thread, which never gets a
// surface here: surface created and changed once, then one onDrawFrame per frame from the test
// thread, with the main looper run after each. Touches and keys reach the activity as a user's do.
package com.branerix.vkhack.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

public class AndroidDevice<T extends AndroidApplication> {

    public final T activity;
    public final AndroidGraphics graphics;
    public final View view;
    private final GL10 gl10;

    private AndroidDevice(Class<T> activityClass) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201a2a0030201020204")};
        activity = Robolectric.buildActivity(activityClass).setup().get();
        graphics = (AndroidGraphics) activity.getGraphics();
        view = graphics.getView();
        gl10 = (GL10) gpu(GL10.class);
        graphics.setGL20((GL20) gpu(GL20.class));
        idle();
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, view.getWidth(), view.getHeight());
    }

    /** Starts the activity as the launcher does, with the game's surface ready to draw. */
    public static <T extends AndroidApplication> AndroidDevice<T> launch(Class<T> activityClass) {
        return new AndroidDevice<>(activityClass);
    }

    private static Object gpu(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            Class<?> result = method.getReturnType();
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                boolean count = pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES;
                ((IntBuffer) args[2]).put(0, count ? 0 : 1);
            } else if (name.equals("glGetIntegerv")) {
                ((IntBuffer) args[1]).put(0, 4096);
            } else if (name.equals("glGetString")) {
                return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 stand-in" : "";
            } else if (name.equals("glGetError")) {
                return GL20.GL_NO_ERROR;
            } else if (name.equals("toString")) {
                return "GPU stand-in";
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (name.equals("equals")) {
                return proxy == args[0];
            }
            if (result == int.class) return 1;
            if (result == boolean.class) return true;
            if (result == float.class) return 0f;
            if (result == long.class) return 0L;
            if (result == String.class) return "";
            return null;
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One frame of the GL thread, then what the main looper has waiting. */
    public void frame() {
        graphics.onDrawFrame(gl10);
        idle();
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** Draws frames until the condition holds or the time runs out; returns the condition. */
    public boolean framesUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            frame();
        }
        return true;
    }

    /** A finger down and up on the actor's centre. */
    public void tap(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(point);
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    point.x + origin[0], point.y + origin[1], 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
            frame();
        }
    }

    /** Text from the soft keyboard. */
    public void type(String text) {
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        frame();
    }

    /** A key pressed and released, such as KeyEvent.KEYCODE_BACK. */
    public void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }
}
