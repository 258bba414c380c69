package device;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the device stand-in (the renderer): OpenGL ES 2 with no pixels. It hands out ids for
 * shaders, programs, textures and buffers, and reports every shader as compiled and every program
 * as linked, so the game's drawing code runs; everything else does nothing, as Robolectric leaves it.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    @Implementation
    protected static int glCreateShader(int type) {
        return NEXT_ID.getAndIncrement();
    }

    @Implementation
    protected static int glCreateProgram() {
        return NEXT_ID.getAndIncrement();
    }

    private static void fill(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) ids[offset + i] = NEXT_ID.getAndIncrement();
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        fill(n, textures, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        fill(n, buffers, offset);
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        params.put(params.position(), 4096);
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0 device stand-in" : "";
    }
}
