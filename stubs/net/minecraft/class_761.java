// Stand-in for Minecraft 1.20.1's WorldRenderer (class_761), CloudMixin's target: renderClouds is
// declared with the game's arguments; the game's own clouds are not rebuilt.
package net.minecraft;

import org.joml.Matrix4f;

public class class_761 {
    public void method_3259(class_4587 matrices, Matrix4f projection, float tickDelta, double cameraX, double cameraY, double cameraZ) {
    }
}
