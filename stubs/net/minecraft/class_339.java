// Stand-in for Minecraft 1.20.1's ClickableWidget (class_339): a rectangle with a message that
// takes a left click inside it while active, and draws itself through renderButton.
package net.minecraft;

/**
 * Holds the widget's rectangle, message, hover and focus state, and updates hover on each render
 * before renderButton draws. This stub has no visible flag, so unlike the game, only active gates
 * clicks, and rendering is never skipped.
 */
public abstract class class_339 {
    public boolean field_22763 = true;
    private final int x;
    private int y;
    private final int width;
    private final int height;
    private class_2561 message;
    private boolean hovered;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public boolean method_49606() {
        return hovered;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Unlike the game, a click on the widget plays no click sound here.
        if (!field_22763 || button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height)
            return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    /** onClick: what a click inside the widget does. */
    public void method_25348(double mouseX, double mouseY) {
    }

    public void method_25357(double mouseX, double mouseY) {
    }

    public boolean method_25404(int key, int scancode, int modifiers) {
        return false;
    }

    /** Draws the message inside the widget, cut at its margins. */
    protected void method_49604(class_332 context, class_327 textRenderer, int xMargin, int color) {
        // The game scrolls a message that is too wide and centres one that fits; this stub draws
        // it left-aligned at the margin and clips it there.
        context.method_44379(x + xMargin, y, x + width - xMargin, y + height);
        context.method_51439(textRenderer, message, x + xMargin, y + (height - 8) / 2, color, true);
        context.method_44380();
    }
}
