// Stand-in for Minecraft 1.20.1's DimensionEffects (class_5294): only the cloud height, NaN in a
// dimension without clouds.
package net.minecraft;

public class class_5294 {
    private final float cloudsHeight;

    public class_5294(float cloudsHeight) {
        this.cloudsHeight = cloudsHeight;
    }

    public float method_28108() {
        return cloudsHeight;
    }
}
