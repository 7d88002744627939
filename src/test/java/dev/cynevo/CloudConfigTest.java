/*
 * Checks that what the settings panel sets is written to cynevo.json and read back by a fresh
 * load, and that a missing or malformed file yields default settings. Both tests point
 * fabric.configDir at a JUnit temporary directory, which FabricLoader.getConfigDir reads on every
 * call.
 */
package dev.cynevo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloudConfigTest {
    @TempDir
    static Path config;

    @BeforeAll
    static void configDir() {
        // CloudConfig resolves its file on each save and load, so this property decides where the
        // panel writes and where load reads, even if CloudConfig.get cached its instance earlier.
        System.setProperty("fabric.configDir", config.toString());
    }

    @Test
    void whatThePanelSetsComesBackOnAFreshStart() {
        class_310 client = new class_310(new class_1041(7L, 854, 480));
        client.method_1507(new CloudSettingsScreen(null));
        client.field_1755.method_25402(770, 87, 0);
        // Row 2 of the style list sits at 108 + 27 * 2 + 11 = 173 px; in the pixel category it is
        // pixel_billows, as asserted below.
        client.field_1755.method_25402(722, 108 + 27 * 2 + 11, 0);
        // x 634 is near the left end, 630, of the control column, and the asserts below expect the
        // opacity slider to give 0.15 there.
        client.field_1755.method_25402(634, 270 + 11, 0);

        CloudConfig fresh = CloudConfig.load();
        assertEquals("pixel_billows", fresh.cloudStyle);
        assertEquals(0.15f, fresh.current().opacity, 0.001f);
        // pixel_billows starts with pixel_, so leaving the pixel category falls back to cumulus,
        // whose opacity is still the 0.85 default.
        fresh.selectCategory(false);
        assertEquals("cumulus", fresh.cloudStyle);
        assertEquals(0.85f, fresh.current().opacity);
        fresh.selectStyle("cirrus");
        fresh.selectCategory(false);
        assertEquals("cirrus", fresh.cloudStyle, "a style of the category stays current");
    }

    @Test
    void aMissingOrUnreadableFileGivesTheDefaults() throws Exception {
        // A directory that does not exist yet makes the first load fail to open the file.
        System.setProperty("fabric.configDir", config.resolve("none").toString());
        try {
            assertEquals("cumulus", CloudConfig.load().cloudStyle);
            Files.createDirectories(config.resolve("none"));
            Files.writeString(config.resolve("none").resolve("cynevo.json"), "{ not json");
            CloudConfig.StyleSettings defaults = CloudConfig.load().current();
            assertTrue(defaults.enabled);
            assertEquals(2, defaults.resolutionDivisor);
        } finally {
            System.setProperty("fabric.configDir", config.toString());
        }
    }
}
