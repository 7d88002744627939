// Stand-in for Minecraft 1.20.1's MinecraftClient (class_310): the current client, its window,
// world and screen. The client made last is the current one.
package net.minecraft;

public class class_310 {
    private static class_310 instance;
    private final class_1041 window;
    public class_638 field_1687;
    public class_437 field_1755;

    public class_310(class_1041 window) {
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Makes the screen current and initialises it at the window's size in GUI pixels. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null)
            screen.method_25423(this, window.method_4486(), window.method_4502());
    }
}
