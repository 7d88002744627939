#version 150

in vec2 uv;
out vec4 fragColor;
out float cloudDistance;

uniform mat4 inverseVP;
uniform vec3 camera;
uniform vec3 cloudColor;
uniform float sunAltitude;
uniform vec3 skyColor;
uniform vec3 sunDirection;
uniform float time;
uniform float rain;
uniform float thunder;
uniform float pixelEdgeSoftness;
uniform float pixelDensity;
uniform float pixelOpacity;
uniform float pixelBlockSize;
uniform float cloudOpacity;
uniform float cloudCoverage;
uniform int cloudStyle;
uniform float cloudThickness;
uniform float cloudScale;
uniform float baseHeight;
uniform int steps;
uniform sampler2D skyNoise;
uniform sampler2D sceneDepth;
uniform sampler3D noiseVolume;

// KARMA_CLOUD_FUNCTIONS

void main() {
    vec3 dir = normalize(viewPosition(uv, 1.0) - viewPosition(uv, 0.0));
    // The march stops at the terrain already drawn, or 3000 blocks away under open sky.
    float depth = texture(sceneDepth, uv).r;
    float limit = depth < 1.0 ? length(viewPosition(uv, depth)) : 3000.0;
    float bottom = baseHeight, top = baseHeight + layerHeight();
    float near = 0.0, far = limit;
    if (abs(dir.y) > 1e-5) {
        float a = (bottom - camera.y) / dir.y, b = (top - camera.y) / dir.y;
        near = max(min(a, b), 0.0);
        far = min(max(a, b), limit);
    } else if (camera.y < bottom || camera.y > top) {
        far = 0.0;
    }

    vec4 clouds = vec4(0.0);
    float hit = NONE;
    bool pixel = cloudStyle >= 6;
    float day = smoothstep(-0.25, 0.35, sunAltitude);
    float storm = (1.0 - 0.35 * rain) * (1.0 - 0.3 * thunder);
    vec3 ambient = mix(cloudColor, skyColor, 0.3) * mix(0.12, 0.55, day);
    vec3 sun = cloudColor * vec3(1.0, 0.96, 0.9) * day;
    if (far > near && steps > 0) {
        float dt = (far - near) / float(steps);
        float t = near + dt * hash(gl_FragCoord.xy);
        for (int i = 0; i < steps && clouds.a < 0.99; i++, t += dt) {
            vec3 p = camera + dir * t;
            float tint;
            float d = cloudDensity(p, tint);
            if (d <= 0.01) continue;
            if (hit == NONE) hit = t;
            // Light reaching the sample from the sun, dimmed by the cloud on the way.
            float ignored;
            float shadow = cloudDensity(p + sunDirection * (pixel ? 6.0 : 18.0), ignored);
            float light = cloudStyle == 11 ? 1.0 : exp(-shadow * 1.6);
            vec3 color = (ambient + sun * light) * storm;
            if (cloudStyle == 10) color *= mix(vec3(1.0, 0.9, 0.95), vec3(0.86, 0.93, 1.0), tint);
            float alpha = 1.0 - exp(-d * dt * (pixel ? 0.35 : 0.06) * weather());
            clouds += (1.0 - clouds.a) * vec4(color * alpha, alpha);
        }
    }
    fragColor = clouds * (pixel ? pixelOpacity : cloudOpacity);
    cloudDistance = hit;
}
