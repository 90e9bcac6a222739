// Android host stand-in for the tests: the EGL context of a device's GPU driver. Robolectric does
// not instrument javax.microedition, so the framework's own class would load native code that the
// test JVM lacks. This one, on the test class path, comes first. There is no GL context behind it.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
