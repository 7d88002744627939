// Stand-in for Minecraft 1.20.1's SliderWidget (class_357): a click sets the value (0..1) from the
// mouse across the track, then calls applyValue when it changed and updateMessage.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        field_22753 = value;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        double value = Math.max(0, Math.min(1, (mouseX - (method_46426() + 4)) / (method_25368() - 8)));
        if (value != field_22753) {
            field_22753 = value;
            method_25344();
        }
        method_25346();
    }

    protected abstract void method_25346();

    protected abstract void method_25344();
}
