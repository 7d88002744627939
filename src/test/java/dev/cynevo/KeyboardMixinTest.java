/*
 * Calls KeyboardMixin's key handler for window handle 7, the handle of the client made in game,
 * and checks that only an F8 press on that window, with a world and with no screen or the pause
 * menu open, opens CloudSettingsScreen and cancels the key. F8 on the open settings screen goes
 * back to whatever was open before.
 */
package dev.cynevo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_638;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class KeyboardMixinTest {
    @TempDir
    static Path config;
    /**
     * Static and shared by both tests, so each test sets the open screen first and puts back any
     * world it removes.
     */
    static class_310 client;

    @BeforeAll
    static void game() {
        System.setProperty("fabric.configDir", config.toString());
        client = new class_310(new class_1041(7L, 854, 480));
        client.field_1687 = new class_638(6000, 0, 0, 192);
    }

    @Test
    void f8OpensTheSettingsOverNoScreenOrThePauseMenuAndReturnsToIt() throws Exception {
        client.method_1507(null);
        assertTrue(Mixins.onKey(7L, GLFW.GLFW_KEY_F8, GLFW.GLFW_PRESS).isCancelled());
        assertInstanceOf(CloudSettingsScreen.class, client.field_1755);
        // F8 on the settings screen closes it, leaving no screen since none was open before.
        client.field_1755.method_25404(GLFW.GLFW_KEY_F8, 0, 0);
        assertNull(client.field_1755);

        class_433 pause = new class_433();
        client.method_1507(pause);
        assertTrue(Mixins.onKey(7L, GLFW.GLFW_KEY_F8, GLFW.GLFW_PRESS).isCancelled());
        assertInstanceOf(CloudSettingsScreen.class, client.field_1755);
        client.field_1755.method_25404(GLFW.GLFW_KEY_F8, 0, 0);
        assertSame(pause, client.field_1755);
    }

    @Test
    void f8DoesNothingWithoutAWorldOverAnotherScreenOrForAnotherKeyActionOrWindow() throws Exception {
        client.method_1507(null);
        // Handle 8 is not the client's window 7.
        assertFalse(Mixins.onKey(8L, GLFW.GLFW_KEY_F8, GLFW.GLFW_PRESS).isCancelled());
        assertFalse(Mixins.onKey(7L, GLFW.GLFW_KEY_F7, GLFW.GLFW_PRESS).isCancelled());
        assertFalse(Mixins.onKey(7L, GLFW.GLFW_KEY_F8, GLFW.GLFW_RELEASE).isCancelled());
        assertFalse(Mixins.onKey(7L, GLFW.GLFW_KEY_F8, GLFW.GLFW_REPEAT).isCancelled());
        assertNull(client.field_1755);

        // An anonymous screen that is neither the settings screen nor the pause menu.
        class_437 other = new class_437(class_2561.method_43471("other")) { };
        client.method_1507(other);
        assertFalse(Mixins.onKey(7L, GLFW.GLFW_KEY_F8, GLFW.GLFW_PRESS).isCancelled());
        assertSame(other, client.field_1755);

        client.method_1507(null);
        class_638 world = client.field_1687;
        client.field_1687 = null;
        try {
            assertFalse(Mixins.onKey(7L, GLFW.GLFW_KEY_F8, GLFW.GLFW_PRESS).isCancelled());
            assertNull(client.field_1755);
        } finally {
            // Put back so the other test has a world whichever runs first.
            client.field_1687 = world;
        }
    }
}
