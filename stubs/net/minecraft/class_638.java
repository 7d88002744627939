// Stand-in for Minecraft 1.20.1's ClientWorld (class_638): made with a time in ticks, a rain and
// a thunder level and a cloud height; the sky angle and the sky and cloud colours follow from them.
package net.minecraft;

public class class_638 {
    private final long time;
    private final float rain;
    private final float thunder;
    private final class_5294 effects;

    public class_638(long time, float rain, float thunder, float cloudsHeight) {
        this.time = time;
        this.rain = rain;
        this.thunder = thunder;
        this.effects = new class_5294(cloudsHeight);
    }

    public class_5294 method_28103() {
        return effects;
    }

    public long method_8510() {
        return time;
    }

    public float method_8430(float delta) {
        return rain;
    }

    public float method_8478(float delta) {
        return thunder;
    }

    /** 0 at noon, 0.5 at midnight, over a day of 24000 ticks. */
    public float method_30274(float delta) {
        double day = (time + delta) / 24000.0 - 0.25;
        return (float) (day - Math.floor(day));
    }

    /** 1 by day, 0 by night, fading around sunrise and sunset; rain and thunder darken it. */
    private float light(float delta) {
        float sun = (float) Math.cos(method_30274(delta) * Math.PI * 2) * 2 + 0.5f;
        return Math.max(0, Math.min(1, sun)) * (1 - rain * 0.4f) * (1 - thunder * 0.3f);
    }

    public class_243 method_23777(class_243 camera, float delta) {
        float light = light(delta);
        return new class_243(0.47 * light, 0.65 * light, 1.0 * light);
    }

    public class_243 method_23785(float delta) {
        float light = light(delta) * 0.9f + 0.1f;
        return new class_243(light, light, light);
    }
}
