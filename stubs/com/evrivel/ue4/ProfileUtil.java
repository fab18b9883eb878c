package com.evrivel.ue4;

import android.opengl.GLES20;

/**
 * Stand-in for the game engine's GPU profile helper (the engine's Java side cannot be had). On the
 * GL thread it reads the renderer and version strings of the current GL context; the quality level
 * is LOW below OpenGL ES 3, or when no GL context answered.
 */
public class ProfileUtil {

    public enum QualityLevel { LOW, HIGH }

    public static String GPUFamily = "";
    public static String GLVersion = "";

    public static String getGPUFamily() {
        return glString(GLES20.GL_RENDERER);
    }

    public static String getGLVersion() {
        return glString(GLES20.GL_VERSION);
    }

    private static String glString(int name) {
        String value = GLES20.glGetString(name);
        return value == null ? "" : value;
    }

    public static QualityLevel getQualityLevel() {
        return GLVersion.startsWith("OpenGL ES 3") ? QualityLevel.HIGH : QualityLevel.LOW;
    }
}
