/*
 * Intercepts key events at the head of class_309's method_1466 and opens CloudSettingsScreen on F8
 * while field_1687 is set and either no screen or a class_433 screen is open.
 */
package dev.cynevo.mixin;

import dev.cynevo.CloudSettingsScreen;

import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_433;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public class KeyboardMixin {
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void cloudSettings(long window, int key, int scan, int action, int modifiers, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Only GLFW_PRESS matches, so key repeats and releases of a held F8 don't reopen the
        // screen; events from other windows are ignored.
        if (window == client.method_22683().method_4490() && key == GLFW.GLFW_KEY_F8 && action == GLFW.GLFW_PRESS
                && client.field_1687 != null && (client.field_1755 == null || client.field_1755 instanceof class_433)) {
            // The current screen, possibly null, goes to the new screen, and cancelling keeps the
            // original handler from also seeing this F8 press.
            client.method_1507(new CloudSettingsScreen(client.field_1755));
            ci.cancel();
        }
    }
}
