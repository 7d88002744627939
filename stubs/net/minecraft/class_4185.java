// Stand-in for Minecraft 1.20.1's ButtonWidget (class_4185): a click, Enter or Space on an active
// button runs its PressAction. Its look is left to the subclass.
package net.minecraft;

import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;

public abstract class class_4185 extends class_339 {
    public static final class_7841 field_40754 = Supplier::get;
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        onPress.method_25306(this);
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (!field_22763 || key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_SPACE && key != GLFW.GLFW_KEY_KP_ENTER)
            return false;
        onPress.method_25306(this);
        return true;
    }

    public interface class_4241 {
        void method_25306(class_4185 button);
    }

    public interface class_7841 {
        class_2561 method_46604(Supplier<class_2561> message);
    }
}
