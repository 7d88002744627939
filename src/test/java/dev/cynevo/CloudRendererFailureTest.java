/*
 * Checks that when the renderer fails, here on a resolutionDivisor of 0 read from cynevo.json,
 * nothing is drawn, the game's clouds stay uncancelled and the GL state is unchanged.
 */
package dev.cynevo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class CloudRendererFailureTest {
    @TempDir
    Path config;

    @Test
    void afterAFailureTheGamesCloudsComeBackAndTheRendererStaysOff() throws Exception {
        Files.writeString(config.resolve("cynevo.json"),
                "{\"cloudStyle\": \"cumulus\", \"styles\": {\"cumulus\": {\"enabled\": true, \"resolutionDivisor\": 0, \"steps\": 48}}}");
        Gl.open(config);
        Gl.oddState();
        String before = Gl.state();
        CallbackInfo[] ci = new CallbackInfo[1];
        assertEquals(0, Gl.changed(Gl.frame(ci)));
        assertFalse(ci[0].isCancelled());
        assertEquals(before, Gl.state());

        // A valid divisor on the shared settings does not bring the renderer back.
        CloudConfig.get().current().resolutionDivisor = 2;
        assertEquals(0, Gl.changed(Gl.frame(ci)));
        assertFalse(ci[0].isCancelled());
    }
}
