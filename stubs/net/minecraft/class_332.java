// Stand-in for Minecraft 1.20.1's DrawContext (class_332): draws fills and text into a java.awt
// image through its matrix stack, which starts at the GUI scale. The game's renderer is not
// rebuilt.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Deque;
import java.util.LinkedList;

import org.joml.Matrix4f;

public class class_332 {
    private final Graphics2D graphics;
    private final class_4587 matrices = new class_4587();
    private final Deque<Shape> scissors = new LinkedList<>();

    public class_332(BufferedImage image, float guiScale) {
        graphics = image.createGraphics();
        graphics.setFont(class_327.FONT);
        matrices.method_22905(guiScale, guiScale, 1);
    }

    public class_4587 method_51448() {
        return matrices;
    }

    private void transform(int color) {
        Matrix4f m = matrices.method_23760().method_23761();
        graphics.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        graphics.setColor(new Color(color, true));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        transform(color);
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        text(text.getString(), x, y, color, shadow);
        return x + textRenderer.method_27525(text) + (shadow ? 1 : 0);
    }

    private void text(String text, int x, int y, int color, boolean shadow) {
        // As in the game, a colour without alpha is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) {
            transform((color & 0xFCFCFC) >> 2 | color & 0xFF000000);
            graphics.drawString(text, x + 1, y + 1 + class_327.METRICS.getAscent());
        }
        transform(color);
        graphics.drawString(text, x, y + class_327.METRICS.getAscent());
    }

    /** Breaks the text between words into lines of at most width pixels, 9 pixels apart. */
    public void method_51440(class_327 textRenderer, class_2561 text, int x, int y, int width, int color) {
        String line = "";
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && class_327.METRICS.stringWidth(line + " " + word) > width) {
                text(line, x, y, color, false);
                y += 9;
                line = "";
            }
            line = line.isEmpty() ? word : line + " " + word;
        }
        text(line, x, y, color, false);
    }

    /** Cuts what follows to the rectangle, inside any scissor already set, until disableScissor. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        graphics.setTransform(new AffineTransform());
        scissors.push(graphics.getClip());
        transform(0);
        graphics.clipRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() {
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.pop());
    }
}
