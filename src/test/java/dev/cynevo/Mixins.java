/*
 * Lets tests call the two mixin handlers directly, without Mixin applying them, and read back
 * whether a handler cancelled its target.
 */
package dev.cynevo;

import java.lang.reflect.Method;

import dev.cynevo.mixin.CloudMixin;
import dev.cynevo.mixin.KeyboardMixin;

import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Calls the mixin handlers as Mixin does at the head of their targets, with a cancellable CallbackInfo. */
final class Mixins {
    static CallbackInfo call(Object mixin, String handler, Object... args) throws Exception {
        // The true makes it cancellable, so isCancelled tells the caller whether the handler
        // cancelled.
        CallbackInfo ci = new CallbackInfo(handler, true);
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = ci;
        // Every declared method with that name is invoked with the same arguments; setAccessible
        // lets private handlers be called.
        for (Method method : mixin.getClass().getDeclaredMethods())
            if (method.getName().equals(handler)) {
                method.setAccessible(true);
                method.invoke(mixin, all);
            }
        return ci;
    }

    static CallbackInfo onKey(long window, int key, int action) throws Exception {
        // Scancode and modifiers are passed as 0.
        return call(new KeyboardMixin(), "cloudSettings", window, key, 0, action, 0);
    }

    static CallbackInfo renderClouds(class_4587 view, Matrix4f projection, double x, double y, double z) throws Exception {
        return call(new CloudMixin(), "clouds", view, projection, 0f, x, y, z);
    }
}
