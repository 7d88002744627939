/*
 * Draws frames through CloudMixin's handler in an offscreen GL context and checks when the mod
 * draws its own clouds and cancels the game's, and when it leaves both alone. Each case compares
 * the GL state string before and after, with Gl.oddState having moved that state off the defaults.
 */
package dev.cynevo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_638;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class CloudRendererTest {
    @TempDir
    static Path config;
    /**
     * Shared by both tests, so each change to it is undone before the test ends.
     */
    static CloudConfig settings;
    final CallbackInfo[] ci = new CallbackInfo[1];

    @BeforeAll
    static void context() {
        Gl.open(config);
        Gl.oddState();
        settings = CloudConfig.get();
    }

    @Test
    void drawsCloudsInPlaceOfTheGamesForAVolumeStyleAndAPixelStyleWithEdgeAA() throws Exception {
        String before = Gl.state();
        // More than W * H / 20 = 256 * 144 / 20 = 1843 pixels, by integer division, must differ
        // from the sky.
        assertTrue(Gl.changed(Gl.frame(ci)) > Gl.W * Gl.H / 20, "cumulus clouds in the sky");
        assertTrue(ci[0].isCancelled());
        assertEquals(before, Gl.state());

        settings.selectStyle("pixel_softblocks");
        settings.current().edgeAA = true;
        assertTrue(Gl.changed(Gl.frame(ci)) > Gl.W * Gl.H / 20, "soft block clouds in the sky");
        assertTrue(ci[0].isCancelled());
        assertEquals(before, Gl.state());
        settings.selectStyle("cumulus");
    }

    @Test
    void leavesTheGamesCloudsWhenDisabledWithIrisWithoutAWorldOrWithoutCloudsInTheDimension() throws Exception {
        String before = Gl.state();
        settings.current().enabled = false;
        assertEquals(0, Gl.changed(Gl.frame(ci)));
        assertFalse(ci[0].isCancelled());
        settings.current().enabled = true;

        FabricLoader.getInstance().mods.add("iris");
        assertEquals(0, Gl.changed(Gl.frame(ci)));
        assertFalse(ci[0].isCancelled());
        FabricLoader.getInstance().mods.remove("iris");

        class_638 world = Gl.client.field_1687;
        Gl.client.field_1687 = null;
        assertEquals(0, Gl.changed(Gl.frame(ci)));
        assertFalse(ci[0].isCancelled());
        // The fourth argument is NaN instead of 192, the case the test name calls a dimension
        // without clouds.
        Gl.client.field_1687 = new class_638(6000, 0, 0, Float.NaN);
        assertEquals(0, Gl.changed(Gl.frame(ci)));
        assertFalse(ci[0].isCancelled());
        assertEquals(before, Gl.state());

        Gl.client.field_1687 = world;
        // Once the world is back the renderer draws again, unlike after the failure in
        // CloudRendererFailureTest.
        Gl.frame(ci);
        assertTrue(ci[0].isCancelled(), "the renderer stays on after a frame it passed up");
    }
}
