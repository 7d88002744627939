/*
 * Runs the clouds handler against a real, hidden GL 3.2 core context that draws into an offscreen
 * framebuffer with W x H colour and depth textures. open must run first: it sets the config dir,
 * makes the context current and creates the client whose world the renderer reads. frame clears to
 * the sky and runs the handler, changed counts pixels that differ from a fresh clear, and state
 * records the GL state the renderer must leave as it found it, after oddState has moved that state
 * off the defaults.
 */
package dev.cynevo;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL32C.*;

import java.nio.file.Path;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A GL 3.2 core context with the game's part: a 256x144 framebuffer cleared to the sky, and a
 * camera at y 70 looking 25 degrees up toward the clouds.
 */
final class Gl {
    /**
     * W / H = 256 / 144, about 1.78, the aspect that frame's projection uses.
     */
    static final int W = 256, H = 144;
    /**
     * Shared by the test classes that call open, which may replace its world.
     */
    static class_310 client;

    static void open(Path config) {
        System.setProperty("fabric.configDir", config.toString());
        if (!glfwInit()) throw new IllegalStateException("GLFW needs a display: run under xvfb-run");
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 2);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        long window = glfwCreateWindow(W, H, "test", 0L, 0L);
        glfwMakeContextCurrent(window);
        GL.createCapabilities();
        int color = glGenTextures(), depth = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, color);
        // Passing 0L uploads no pixels and only allocates the storage.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, W, H, 0, GL_RGBA, GL_UNSIGNED_BYTE, 0L);
        glBindTexture(GL_TEXTURE_2D, depth);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_DEPTH_COMPONENT24, W, H, 0, GL_DEPTH_COMPONENT, GL_FLOAT, 0L);
        // The framebuffer stays bound for both drawing and reading, so the renderer draws into it
        // and glReadPixels reads it back, not the hidden window.
        glBindFramebuffer(GL_FRAMEBUFFER, glGenFramebuffers());
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, color, 0);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D, depth, 0);
        glBindTexture(GL_TEXTURE_2D, 0);
        glViewport(0, 0, W, H);
        // The GUI size is half the framebuffer, 128x72, as at GUI scale 2.
        client = new class_310(new class_1041(window, W / 2, H / 2));
        // Time 6000, rain 0 and 192 as the fourth argument, the values CloudExample passes by
        // default.
        client.field_1687 = new class_638(6000, 0, 0, 192);
    }

    /** Clears to the sky, runs CloudMixin's handler and reads the frame back. */
    static int[] frame(CallbackInfo[] result) throws Exception {
        glClearColor(0.47f, 0.65f, 1.0f, 1.0f);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        class_4587 view = new class_4587();
        view.method_23760().method_23761().rotateX((float) Math.toRadians(-25));
        // A 70 degree field of view with near 0.05 and far 1024.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), (float) W / H, 0.05f, 1024f);
        result[0] = Mixins.renderClouds(view, projection, 0, 70, 0);
        int[] pixels = new int[W * H];
        // Each int receives one pixel's four RGBA bytes, so comparing ints compares whole pixels.
        glReadPixels(0, 0, W, H, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    /** How many pixels differ from the cleared sky. */
    static long changed(int[] pixels) {
        // Relies on the clear colour set in frame still being in effect and on oddState's scissor
        // box covering the whole frame, since glClear honours the scissor test.
        glClear(GL_COLOR_BUFFER_BIT);
        int[] sky = new int[W * H];
        glReadPixels(0, 0, W, H, GL_RGBA, GL_UNSIGNED_BYTE, sky);
        // Counts the indices where the drawn frame and the fresh clear differ; CloudRendererTest
        // asks for more than 1843.
        return java.util.stream.IntStream.range(0, sky.length).filter(i -> pixels[i] != sky[i]).count();
    }

    /** The GL state that the renderer touches, set away from the defaults. */
    static String state() {
        int[] viewport = new int[4];
        glGetIntegerv(GL_VIEWPORT, viewport);
        StringBuilder state = new StringBuilder(java.util.Arrays.toString(viewport));
        for (int name : new int[] { GL_CURRENT_PROGRAM, GL_VERTEX_ARRAY_BINDING, GL_ACTIVE_TEXTURE,
                GL_DRAW_FRAMEBUFFER_BINDING, GL_READ_FRAMEBUFFER_BINDING, GL_TEXTURE_BINDING_2D,
                GL_BLEND_SRC_RGB, GL_BLEND_DST_ALPHA, GL_BLEND_EQUATION_RGB, GL_PIXEL_UNPACK_BUFFER_BINDING,
                GL_UNPACK_ALIGNMENT })
            state.append(' ').append(glGetInteger(name));
        for (int capability : new int[] { GL_BLEND, GL_DEPTH_TEST, GL_CULL_FACE, GL_SCISSOR_TEST })
            state.append(' ').append(glIsEnabled(capability));
        // One string, so a test compares before and after with a single assertEquals.
        return state.append(' ').append(glGetBoolean(GL_DEPTH_WRITEMASK)).toString();
    }

    static void oddState() {
        // Every value here differs from the GL default: a fresh vertex array, texture unit 2 with
        // a new texture, SRC_ALPHA and ONE with reverse subtract, culling, depth and scissor tests
        // on, and unpack alignment 8 instead of 4; a renderer that reset to defaults instead of
        // restoring would change the state string.
        glBindVertexArray(glGenVertexArrays());
        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, glGenTextures());
        glBlendFunc(GL_SRC_ALPHA, GL_ONE);
        glBlendEquation(GL_FUNC_REVERSE_SUBTRACT);
        glEnable(GL_CULL_FACE);
        glEnable(GL_DEPTH_TEST);
        glEnable(GL_SCISSOR_TEST);
        // The box covers the whole framebuffer so that glClear still reaches every pixel.
        glScissor(0, 0, W, H);
        glPixelStorei(GL_UNPACK_ALIGNMENT, 8);
    }
}
