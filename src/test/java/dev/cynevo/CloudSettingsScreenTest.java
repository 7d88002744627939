/*
 * Drives CloudSettingsScreen with clicks, the wheel and keys at fixed coordinates on an 854x480
 * client and checks the shared CloudConfig and the saved cynevo.json. The rows under the styles
 * differ by category: in the volume tab row 1 is coverage and row 2 the Clouds toggle, while in
 * the pixel tab row 0 is opacity, row 1 density, row 2 edge softness and row 3 Edge AA.
 */
package dev.cynevo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_638;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * At 854x480 the panel's controls sit at x 630..814; the tabs at y 76, the styles from y 108
 * every 27 px, then the sliders and buttons every 28 px from y 270, and Done at y 418.
 */
class CloudSettingsScreenTest {
    /**
     * MIDDLE is the centre of the 630..814 column, (630 + 814) / 2 = 722; the two tab x values
     * fall in its left and right halves, and TABS is 11 px below the tab row's top at 76.
     */
    static final int MIDDLE = 722, VOLUME_TAB = 675, PIXEL_TAB = 770, TABS = 87;
    @TempDir
    static Path config;
    /**
     * Static and shared across tests, so values a test sets on a style stay for later tests; open
     * only resets which style is current.
     */
    static CloudConfig settings;
    CloudSettingsScreen screen;

    @BeforeAll
    static void configDir() {
        System.setProperty("fabric.configDir", config.toString());
        settings = CloudConfig.get();
    }

    /**
     * Each test gets a new client with a world and a new screen over no parent, starting from
     * cumulus in the volume category.
     */
    @BeforeEach
    void open() {
        class_310 client = new class_310(new class_1041(7L, 854, 480));
        client.field_1687 = new class_638(6000, 0, 0, 192);
        settings.selectStyle("cumulus");
        screen = new CloudSettingsScreen(null);
        client.method_1507(screen);
    }

    boolean click(int x, int y) {
        // Returns whether the screen took the click; the tests expect false on an empty row and on
        // the selected style's button.
        return screen.method_25402(x, y, 0);
    }

    static int style(int row) {
        // Aims 11 px into the row; row 3 gives 108 + 81 + 11 = 200.
        return 108 + 27 * row + 11;
    }

    static int control(int row) {
        // Row 3 gives 270 + 84 + 11 = 365.
        return 270 + 28 * row + 11;
    }

    String focused() {
        // The label of the widget the screen has focused after the last click or Tab.
        return ((class_339) screen.method_25399()).method_25369().getString();
    }

    @Test
    void tabsSwitchTheCategoryWithItsControlsAndSave() throws Exception {
        // The volume category has nothing on row 3, so the click is not handled.
        assertFalse(click(MIDDLE, control(3)), "the volume section has no Edge AA button");
        assertTrue(click(PIXEL_TAB, TABS));
        assertEquals("pixel_cumulus", settings.cloudStyle);
        // The tab click saves at once, with no Done needed.
        assertTrue(Files.readString(config.resolve("cynevo.json")).contains("pixel_cumulus"));
        assertTrue(click(MIDDLE, control(1)));
        // The slider's middle gives the middle of the range, (0.10 + 0.80) / 2 = 0.45.
        assertEquals(0.45f, settings.current().coverage, 0.01f, "the density range is 0.10..0.80");
        assertTrue(click(MIDDLE, control(3)));
        assertEquals("Edge AA: On", focused());

        // pixel_cumulus starts with pixel_, so the volume tab falls back to cumulus.
        assertTrue(click(VOLUME_TAB, TABS));
        assertEquals("cumulus", settings.cloudStyle);
        assertTrue(click(MIDDLE, control(1)));
        assertEquals(0.55f, settings.current().coverage, 0.01f, "the coverage range is 0.20..0.90");
        assertEquals("Coverage: 55%", focused());
    }

    @Test
    void aStyleButtonMakesItsStyleCurrentAndShowsItSelected() {
        assertFalse(click(MIDDLE, style(0)), "the current style's button is the selected one");
        assertTrue(click(MIDDLE, style(3)));
        assertEquals("cumulonimbus", settings.cloudStyle);
        // A second click on the now selected button is not handled.
        assertFalse(click(MIDDLE, style(3)));
        assertTrue(click(MIDDLE, style(0)));
        assertEquals("cumulus", settings.cloudStyle);
    }

    @Test
    void slidersSetTheCurrentStyleAndTheEdgeSliderWorksOnlyForSoftStyles() {
        click(PIXEL_TAB, TABS);
        assertTrue(click(MIDDLE, control(0)));
        // The slider's middle; CloudConfigTest reads 0.15 near its left end.
        assertEquals(0.575f, settings.current().opacity, 0.01f);
        // pixel_cumulus has no soft edges, so row 2 ignores the click and the value keeps its 1.0
        // default.
        assertFalse(click(MIDDLE, control(2)), "pixel_cumulus stays hard-edged");
        assertEquals(1.0f, settings.current().edgeSoftness);

        click(MIDDLE, style(1));
        assertEquals("pixel_softblocks", settings.cloudStyle);
        assertEquals(0.85f, settings.current().opacity, "every style keeps its own values");
        assertTrue(click(MIDDLE, control(2)));
        // The middle of the edge slider for a soft style gives about 1.5.
        assertEquals(1.5f, settings.current().edgeSoftness, 0.02f);
    }

    @Test
    void theEnabledButtonFlipsItsSettingAndLabel() {
        // In the volume category row 2 is the Clouds toggle, not the edge slider.
        assertTrue(click(MIDDLE, control(2)));
        assertFalse(settings.current().enabled);
        assertEquals("Clouds: Off", focused());
        assertTrue(click(MIDDLE, control(2)));
        assertTrue(settings.current().enabled);
        assertEquals("Clouds: On", focused());
    }

    @Test
    void theWheelScrollsOnlyInsideTheBandAndTabRevealsTheFocusedControl() {
        // At 427x240 the band runs from y 108 to 172 and the controls from x 251 to 387.
        new class_310(new class_1041(7L, 427, 240)).method_1507(screen);
        // y 60 lies above the band that runs from 108 to 172, so the wheel is not handled there.
        assertFalse(screen.method_25401(300, 60, -1));
        assertTrue(screen.method_25401(300, 140, -1));
        // Scrolled by 24 px, y 140 holds the third style rather than the second.
        assertTrue(screen.method_25402(300, 140, 0));
        assertEquals("stratocumulus", settings.cloudStyle);

        // Each Tab moves focus on one widget; the loop only ends once the Clouds toggle is
        // focused.
        while (!(screen.method_25399() instanceof class_339 widget && widget.method_25369().getString().equals("Clouds: On")))
            screen.method_25404(GLFW.GLFW_KEY_TAB, 0, 0);
        class_339 enabled = (class_339) screen.method_25399();
        // Focusing by Tab must have scrolled the toggle wholly inside the band.
        assertTrue(enabled.method_46427() >= 108 && enabled.method_46427() + enabled.method_25364() <= 172);
        screen.method_25404(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertFalse(settings.current().enabled);
    }

    @Test
    void doneSavesAndReturnsToTheParent() throws Exception {
        class_437 pause = new class_433();
        // The client that open made, fetched through method_1551.
        class_310 client = class_310.method_1551();
        screen = new CloudSettingsScreen(pause);
        client.method_1507(screen);
        settings.selectStyle("altocumulus");
        // Done's row starts at y 418, so 429 is 11 px inside it.
        assertTrue(click(MIDDLE, 429));
        assertSame(pause, client.field_1755);
        assertTrue(Files.readString(config.resolve("cynevo.json")).contains("altocumulus"));
    }

    @Test
    void aFailedWriteShowsInTheFooter() throws Exception {
        int[] live = footer();
        // A regular file named file stands where the config dir's parent would be, so
        // Files.createDirectories in save fails.
        Files.writeString(config.resolve("file"), "");
        System.setProperty("fabric.configDir", config.resolve("file").resolve("config").toString());
        try {
            // Toggles Clouds in the volume category; its save fails, which must change the footer.
            click(MIDDLE, control(2));
            assertFalse(settings.save());
            assertNotEquals(java.util.Arrays.toString(live), java.util.Arrays.toString(footer()));
        } finally {
            System.setProperty("fabric.configDir", config.toString());
        }
        // Toggles Clouds back and saves into the restored dir, after which the footer must match
        // the first capture.
        click(MIDDLE, control(2));
        assertArrayEquals(live, footer());
    }

    /** The footer line of the drawn panel. */
    int[] footer() {
        BufferedImage image = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
        screen.method_25394(new class_332(image, 1), 0, 0, 0);
        // A 200x18 px strip from x 630, y 444, read row by row with a scan width of 200.
        return image.getRGB(630, 444, 200, 18, null, 0, 200);
    }
}
