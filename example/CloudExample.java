// Plays the game's part, and no more, so the mod can be started and looked at: an 854x480 window
// with a GL 3.2 core context, a world, the clouds drawn through CloudMixin, then F8 through
// KeyboardMixin, with the picture and the open screen written to a PNG.
// Usage: CloudExample <out.png> [time of day in ticks, default 6000 (noon)] [rain 0..1, default 0]

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL32C.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import dev.cynevo.mixin.CloudMixin;
import dev.cynevo.mixin.KeyboardMixin;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class CloudExample {
    public static void main(String[] args) throws Exception {
        long ticks = args.length > 1 ? Long.parseLong(args[1]) : 6000L;
        float rain = args.length > 2 ? Float.parseFloat(args[2]) : 0f;
        if (!glfwInit()) throw new IllegalStateException("No display for GLFW");
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 2);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        long window = glfwCreateWindow(854, 480, "CyneVo", 0L, 0L);
        if (window == 0L) throw new IllegalStateException("No GL 3.2 core context");
        glfwMakeContextCurrent(window);
        GL.createCapabilities();
        glViewport(0, 0, 854, 480);
        glClearColor(0.47f, 0.65f, 1.0f, 1.0f);
        glClearDepth(1.0);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        // GUI scale 2: screens are laid out at 427x240.
        class_310 client = new class_310(new class_1041(window, 427, 240));
        client.field_1687 = new class_638(ticks, rain, 0f, 192f);

        // The camera stands at y 70 and looks 25 degrees up, toward the clouds at y 192.
        class_4587 view = new class_4587();
        view.method_23760().method_23761().rotateX((float) Math.toRadians(-25));
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 1024f);
        CallbackInfo clouds = handler(new CloudMixin(), "clouds", view, projection, 0f, 0.0, 70.0, 0.0);
        System.out.println("Game's clouds cancelled: " + clouds.isCancelled());
        handler(new KeyboardMixin(), "cloudSettings", window, GLFW_KEY_F8, 0, GLFW_PRESS, 0);
        System.out.println("Open screen: " + (client.field_1755 == null ? "none" : client.field_1755.getClass().getSimpleName()));

        ByteBuffer pixels = BufferUtils.createByteBuffer(854 * 480 * 4);
        glReadPixels(0, 0, 854, 480, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        BufferedImage image = new BufferedImage(854, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 854; x++) {
                int i = ((479 - y) * 854 + x) * 4;
                image.setRGB(x, y, (pixels.get(i) & 255) << 16 | (pixels.get(i + 1) & 255) << 8 | pixels.get(i + 2) & 255);
            }
        if (client.field_1755 != null) client.field_1755.method_25394(new class_332(image, 2), -1, -1, 0f);
        ImageIO.write(image, "png", new File(args[0]));
        glfwDestroyWindow(window);
        glfwTerminate();
    }

    /** Calls a mixin's handler as Mixin does at the head of its target, with a cancellable CallbackInfo. */
    private static CallbackInfo handler(Object mixin, String name, Object... args) throws Exception {
        CallbackInfo ci = new CallbackInfo(name, true);
        Object[] withCallback = java.util.Arrays.copyOf(args, args.length + 1);
        withCallback[args.length] = ci;
        for (Method method : mixin.getClass().getDeclaredMethods())
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(mixin, withCallback);
            }
        return ci;
    }
}
