/*
 * Hooks the start of class_761's method_3259 so CloudRenderer can draw instead, passing it the
 * stack's current pose matrix, projection, delta and x/y/z.
 */
package dev.cynevo.mixin;

import dev.cynevo.CloudRenderer;

import net.minecraft.class_4587;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public class CloudMixin {
    @Inject(method = "method_3259", at = @At("HEAD"), cancellable = true)
    private void clouds(class_4587 stack, Matrix4f projection, float delta, double x, double y, double z, CallbackInfo ci) {
        // When render returns true the original method is cancelled; on false it still runs
        // afterwards.
        if (CloudRenderer.render(stack.method_23760().method_23761(), projection, delta, x, y, z)) ci.cancel();
    }
}
