// Stand-in for Minecraft 1.20.1's Screen (class_437): it holds its widgets, hands them clicks and
// keys, focuses the one that takes a click, moves focus with Tab, presses the focused one with
// Enter or Space, and closes with Escape.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class class_437 {
    public int field_22789;
    public int field_22790;
    protected final class_327 field_22793 = new class_327();
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    /** Run by setScreen: the screen takes the client and its size, then builds its widgets. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        method_41843();
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        children.clear();
        method_25395(null);
        method_25426();
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public boolean method_25401(double mouseX, double mouseY, double amount) {
        return false;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : children)
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                return true;
            }
        return false;
    }

    public void method_25395(class_339 widget) {
        if (focused != null) focused.method_25365(false);
        focused = widget;
        if (widget != null) widget.method_25365(true);
    }

    public Object method_25399() {
        return focused;
    }

    public void method_25420(class_332 context) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) child.method_25394(context, mouseX, mouseY, delta);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25404(int key, int scancode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB) {
            // Focus moves to the next active widget, after the last back to the first.
            int from = children.indexOf(focused);
            for (int step = 1; step <= children.size(); step++) {
                class_339 next = children.get((from + step) % children.size());
                if (next.field_22763) {
                    method_25395(next);
                    return true;
                }
            }
            return false;
        }
        return focused != null && focused.method_25404(key, scancode, modifiers);
    }
}
