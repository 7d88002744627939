// Stand-in for Minecraft 1.20.1's TextRenderer (class_327): an 8-point java.awt font in place of
// the game's glyphs.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class class_327 {
    static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
    static final FontMetrics METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);

    public int method_27525(class_2561 text) {
        return METRICS.stringWidth(text.getString());
    }
}
