/*
 * Renders clouds in a full-screen shader pass at reduced resolution and blends them over the
 * framebuffer that was bound when render was called. On its first call, render runs initialize,
 * which compiles three shader programs and uploads two noise textures. Later calls only reallocate
 * the offscreen targets when the viewport or the resolution divisor changes. Each frame copies the
 * current depth into a texture, draws cloud color and distance into low-resolution targets,
 * optionally filters them through a second pass, and composites the result with premultiplied
 * blending. The GL state the pass changes is read beforehand and restored in a finally block, and
 * any exception sets a static flag that makes every later call return false.
 */
package dev.cynevo;

import static org.lwjgl.opengl.GL32C.*;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.system.MemoryStack;
import org.slf4j.LoggerFactory;

/**
 * All GL handles and cached sizes are static, so every call shares one set of resources and must
 * run where the GL context is current.
 */
public final class CloudRenderer {
    /**
     * These are GL object names. program also serves as the initialized marker, because initialize
     * runs only while it is 0.
     */
    private static int program, composite, vao, depthTexture, noiseTexture, skyNoiseTexture, framebuffer, colorTexture, distanceTexture;
    /**
     * The cached sizes start at 0, so the first frame with a non-empty viewport always allocates
     * the targets.
     */
    private static int width;
    private static int height;
    private static int lowWidth;
    private static int lowHeight;
    /**
     * Set after any exception; from then on render returns false before issuing any GL call.
     */
    private static boolean failed;
    /**
     * Never cleared, so the startup message is logged once per run.
     */
    private static boolean reported;
    /**
     * True while edge AA is on and its message has been logged. It is cleared when edge AA is off,
     * so the message repeats when edge AA is turned on again.
     */
    private static boolean aaReported;
    /**
     * The second-pass program and its targets are used only by edge AA and are sized like
     * colorTexture.
     */
    private static int edgeResolve, resolveFbo, resolveColor, resolveDistance;

    /**
     * Looked up by name on every call. An unknown or optimized-out name yields -1, and GL silently
     * ignores a glUniform call at location -1.
     */
    private static int uniform(int program, String name) {
        return glGetUniformLocation(program, name);
    }

    /**
     * Reads cloud.<name> from the classpath and throws if it is absent. For "frag", the marker
     * line is replaced by the text of cloud.karma; every other name is returned unchanged, so the
     * splice goes only one level deep.
     */
    private static String source(String name) throws Exception {
        try (InputStream in = CloudRenderer.class
                .getResourceAsStream("/assets/cynevo/shaders/cloud." + name)) {
            if (in == null) throw new IllegalStateException("Missing shader " + name);
            String source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The main fragment shader gets the shared functions from cloud.karma spliced in.
            return name.equals("frag")
                    ? source.replace("// KARMA_CLOUD_FUNCTIONS", source("karma"))
                    : source;
        }
    }

    /**
     * Compiles one stage. On failure the shader object is deleted and its info log becomes the
     * exception message, so callers only ever receive a compiled shader.
     */
    private static int shader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        if (glGetShaderi(shader, GL_COMPILE_STATUS) == GL_FALSE) {
            String log = glGetShaderInfoLog(shader);
            glDeleteShader(shader);
            throw new IllegalStateException(log);
        }
        return shader;
    }

    /**
     * Links cloud.vert with the named fragment stage. Output names must be bound before
     * glLinkProgram, because GL applies fragment-data locations only at link time; twoTargets maps
     * cloudDistance to draw buffer 1 for programs that write both attachments.
     */
    private static int link(String fragment, boolean twoTargets) throws Exception {
        // If the vertex stage fails, the exception leaves before the try, so there is nothing to
        // free yet.
        int vertexShader = shader(GL_VERTEX_SHADER, source("vert"));
        int fragmentShader = 0;
        int linked = 0;
        try {
            fragmentShader = shader(GL_FRAGMENT_SHADER, source(fragment));
            linked = glCreateProgram();
            glAttachShader(linked, vertexShader);
            glAttachShader(linked, fragmentShader);
            glBindFragDataLocation(linked, 0, "fragColor");
            if (twoTargets) glBindFragDataLocation(linked, 1, "cloudDistance");
            glLinkProgram(linked);
            if (glGetProgrami(linked, GL_LINK_STATUS) == GL_FALSE) {
                String log = glGetProgramInfoLog(linked);
                glDeleteProgram(linked);
                throw new IllegalStateException(log);
            }
        } finally {
            // Shaders are flagged for deletion even on success; GL keeps them alive while they
            // stay attached to the linked program.
            glDeleteShader(vertexShader);
            if (fragmentShader != 0) glDeleteShader(fragmentShader);
        }
        return linked;
    }

    /**
     * Wraps the texture uploads in a save and restore of the pixel unpack settings and the unpack
     * buffer binding, so the caller's layout cannot skew the uploads and the uploads do not change
     * the caller's state.
     */
    private static void initialize() throws Exception {
        int[] stateNames = {
                GL_UNPACK_ALIGNMENT, GL_UNPACK_ROW_LENGTH, GL_UNPACK_IMAGE_HEIGHT,
                GL_UNPACK_SKIP_PIXELS, GL_UNPACK_SKIP_ROWS, GL_UNPACK_SKIP_IMAGES,
                GL_UNPACK_SWAP_BYTES, GL_UNPACK_LSB_FIRST
        };
        int[] states = new int[stateNames.length];
        for (int i = 0; i < stateNames.length; i++) states[i] = glGetInteger(stateNames[i]);
        int unpackBuffer = glGetInteger(GL_PIXEL_UNPACK_BUFFER_BINDING);
        // While an unpack buffer is bound, upload pointers are read as offsets into that buffer
        // instead of as client memory.
        glBindBuffer(GL_PIXEL_UNPACK_BUFFER, 0);
        for (int stateName : stateNames) {
            // Uploads use tightly packed RGB bytes, not the caller's previous layout.
            glPixelStorei(stateName, stateName == GL_UNPACK_ALIGNMENT ? 1 : 0);
        }
        try {
            initializeTextures();
        } finally {
            // Restoring in finally leaves the caller's unpack state as found even when a shader or
            // image fails to load.
            for (int i = 0; i < stateNames.length; i++) glPixelStorei(stateNames[i], states[i]);
            glBindBuffer(GL_PIXEL_UNPACK_BUFFER, unpackBuffer);
        }
    }

    /**
     * Creates the GL objects up front, while the 2-D targets get their storage later in render.
     * The programs are linked first, so a shader error aborts before any texture is created.
     */
    private static void initializeTextures() throws Exception {
        program = link("frag", true);
        composite = link("composite", false);
        edgeResolve = link("edgeaa", true);
        resolveFbo = glGenFramebuffers();
        resolveColor = glGenTextures();
        resolveDistance = glGenTextures();
        vao = glGenVertexArrays();
        depthTexture = glGenTextures();
        framebuffer = glGenFramebuffers();
        colorTexture = glGenTextures();
        distanceTexture = glGenTextures();

        try (InputStream in = CloudRenderer.class
                .getResourceAsStream("/assets/cynevo/textures/noise.png")) {
            if (in == null) throw new IllegalStateException("Missing noise.png");
            BufferedImage atlas = ImageIO.read(in);
            if (atlas == null || atlas.getWidth() != 512 || atlas.getHeight() != 512)
                throw new IllegalStateException("noise.png must be a 512x512 atlas of 64 slices");
            // 64 slices of 64×64 texels at 3 bytes each come to 786,432 bytes.
            ByteBuffer bytes = BufferUtils.createByteBuffer(64 * 64 * 64 * 3);
            for (int z = 0; z < 64; z++)
                for (int y = 0; y < 64; y++)
                    for (int x = 0; x < 64; x++) {
                        // The atlas holds the slices in an 8×8 grid, with slice z at column z % 8
                        // and row z / 8. For z = 10 that is column 2, row 1, so texel (x, y) is
                        // read from pixel (128 + x, 64 + y).
                        int color = atlas.getRGB((z % 8) * 64 + x, (z / 8) * 64 + y);
                        // getRGB returns packed ARGB. Shifting by 16, 8 and 0 and casting to byte
                        // keeps red, green and blue and drops alpha.
                        bytes.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color);
                    }
            // flip sets the limit to the bytes written and the position to 0, so the upload reads
            // the whole volume.
            bytes.flip();
            noiseTexture = glGenTextures();
            glBindTexture(GL_TEXTURE_3D, noiseTexture);
            glTexImage3D(GL_TEXTURE_3D, 0, GL_RGB8, 64, 64, 64, 0, GL_RGB, GL_UNSIGNED_BYTE, bytes);
            // The mipmapped minify filter needs a full mip chain, which glGenerateMipmap builds
            // from level 0 right after the upload.
            glTexParameteri(GL_TEXTURE_3D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
            glTexParameteri(GL_TEXTURE_3D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glGenerateMipmap(GL_TEXTURE_3D);
            // Repeat wrapping on all three axes lets sample coordinates run past 1 and tile the
            // volume.
            glTexParameteri(GL_TEXTURE_3D, GL_TEXTURE_WRAP_S, GL_REPEAT);
            glTexParameteri(GL_TEXTURE_3D, GL_TEXTURE_WRAP_T, GL_REPEAT);
            glTexParameteri(GL_TEXTURE_3D, GL_TEXTURE_WRAP_R, GL_REPEAT);
        }

        // Load the Sky Blocks 2-D noise texture.
        try (InputStream in = CloudRenderer.class
                .getResourceAsStream("/assets/cynevo/textures/skyblocks/noise.png")) {
            if (in == null) throw new IllegalStateException("Missing Sky Blocks noise.png");
            BufferedImage atlas = ImageIO.read(in);
            if (atlas == null || atlas.getWidth() != 512 || atlas.getHeight() != 512)
                throw new IllegalStateException("Sky Blocks noise.png must be 512x512");

            // One level at 512 × 512 × 3 bytes, which is 786,432 bytes, the same size as the
            // volume buffer.
            ByteBuffer bytes = BufferUtils.createByteBuffer(512 * 512 * 3);
            for (int y = 0; y < 512; y++)
                for (int x = 0; x < 512; x++) {
                    int color = atlas.getRGB(x, y); // packed as [A][R][G][B]
                    bytes.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color);
                }
            bytes.flip();
            skyNoiseTexture = glGenTextures();
            glBindTexture(GL_TEXTURE_2D, skyNoiseTexture);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGB8, 512, 512, 0, GL_RGB, GL_UNSIGNED_BYTE, bytes);
            // Only level 0 exists here, so plain linear minification is used; a mipmap filter
            // would leave the texture incomplete.
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
            LoggerFactory.getLogger("CyneVo").info(
                    "Sky Blocks noise.png loaded: 512x512 RGB8, static density/height lookup");
        }
    }

    /**
     * Allocates level 0 of a 2-D texture with no initial data, replacing any earlier storage. The
     * 0L pointer means no upload only while no unpack buffer is bound, which is why the binding is
     * cleared and then restored. The texture is left bound to the active unit.
     */
    private static void texture2D(int id, int internalFormat, int format, int width, int height, int filter) {
        int unpackBuffer = glGetInteger(GL_PIXEL_UNPACK_BUFFER_BINDING);
        glBindBuffer(GL_PIXEL_UNPACK_BUFFER, 0);
        try {
            glBindTexture(GL_TEXTURE_2D, id);
            glTexImage2D(GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, GL_FLOAT, 0L);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filter);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filter);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        } finally {
            glBindBuffer(GL_PIXEL_UNPACK_BUFFER, unpackBuffer);
        }
    }

    /**
     * This leaves the given unit active; callers that need a particular active unit set it again
     * afterwards.
     */
    private static void bind(int unit, int texture) {
        glActiveTexture(GL_TEXTURE0 + unit);
        glBindTexture(GL_TEXTURE_2D, texture);
    }

    private static void enable(int capability, boolean enabled) {
        if (enabled) glEnable(capability);
        else glDisable(capability);
    }

    /**
     * Returns true only when clouds were composited. It returns false when nothing was drawn: the
     * style is off, an earlier call failed, the world field is null, a listed mod is loaded,
     * cloudHeight is NaN, the viewport is empty, or this call throws.
     */
    public static boolean render(Matrix4f view, Matrix4f projection, float tickDelta,
                                 double cameraX, double cameraY, double cameraZ) {
        class_310 client = class_310.method_1551();
        CloudConfig config = CloudConfig.get();
        CloudConfig.StyleSettings s = config.current();
        // client.field_1687 is dereferenced throughout the method, so a null value ends the frame
        // here.
        if (!s.enabled || failed || client.field_1687 == null)
            return false;
        if (FabricLoader.getInstance().isModLoaded("iris"))
            return false;
        float cloudHeight = client.field_1687.method_28103().method_28108();
        if (Float.isNaN(cloudHeight))
            return false;

        // Save every piece of state we touch.
        int vanillaProgram = glGetInteger(GL_CURRENT_PROGRAM);
        int vanillaVao = glGetInteger(GL_VERTEX_ARRAY_BINDING), vanillaActive = glGetInteger(GL_ACTIVE_TEXTURE);
        int vanillaDraw = glGetInteger(GL_DRAW_FRAMEBUFFER_BINDING);
        int vanillaRead = glGetInteger(GL_READ_FRAMEBUFFER_BINDING);
        // Units 0 to 2 are the only units this method binds, so only their 2-D bindings are saved,
        // plus the 3-D binding on unit 1.
        int[] vanillaTextures = new int[3];
        for (int i = 0; i < 3; i++) {
            glActiveTexture(GL_TEXTURE0 + i);
            vanillaTextures[i] = glGetInteger(GL_TEXTURE_BINDING_2D);
        }
        // Unit 1 stays active after this, so a first-frame initialize also binds its textures on
        // unit 1, whose bindings are restored later.
        glActiveTexture(GL_TEXTURE1);
        int vanilla3D = glGetInteger(GL_TEXTURE_BINDING_3D);
        int srcRgb = glGetInteger(GL_BLEND_SRC_RGB), dstRgb = glGetInteger(GL_BLEND_DST_RGB);
        int srcA = glGetInteger(GL_BLEND_SRC_ALPHA), dstA = glGetInteger(GL_BLEND_DST_ALPHA);
        int eqRgb = glGetInteger(GL_BLEND_EQUATION_RGB), eqA = glGetInteger(GL_BLEND_EQUATION_ALPHA);
        boolean blendOn = glIsEnabled(GL_BLEND), depthOn = glIsEnabled(GL_DEPTH_TEST);
        boolean cullOn = glIsEnabled(GL_CULL_FACE), depthWrite = glGetBoolean(GL_DEPTH_WRITEMASK);
        boolean scissorOn = glIsEnabled(GL_SCISSOR_TEST);
        int[] viewport = new int[4];
        glGetIntegerv(GL_VIEWPORT, viewport);

        // An early return or an exception inside this try still runs the finally block that
        // restores the saved state.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            if (program == 0) initialize();

            int viewportWidth = viewport[2], viewportHeight = viewport[3];
            if (viewportWidth <= 0 || viewportHeight <= 0) return false;
            // Edge AA applies only to styles whose name starts with pixel_. It caps the divisor at
            // 2, so 4 becomes 2 while 1 stays 1.
            boolean useEdgeAA = s.edgeAA && config.cloudStyle.startsWith("pixel_");
            int divisor = useEdgeAA ? Math.min(2, s.resolutionDivisor) : s.resolutionDivisor;
            // Ceiling division keeps every screen pixel covered. A 1920×1080 viewport with divisor
            // 3 gives (1920 + 2) / 3 = 640 by (1080 + 2) / 3 = 360, and 1081 rows would give 361.
            int lowResolutionWidth = Math.max(1, (viewportWidth + divisor - 1) / divisor);
            int lowResolutionHeight = Math.max(1, (viewportHeight + divisor - 1) / divisor);
            // texture2D binds to the active unit, so unit 0 is made active here instead of leaving
            // unit 1 active from the state save.
            glActiveTexture(GL_TEXTURE0);
            if (viewportWidth != width || viewportHeight != height || lowResolutionWidth != lowWidth || lowResolutionHeight != lowHeight) {
                width = viewportWidth;
                height = viewportHeight;
                lowWidth = lowResolutionWidth;
                lowHeight = lowResolutionHeight;
                // The depth copy target is full viewport size, while the color and distance
                // targets match the low-resolution pass.
                texture2D(depthTexture, GL_DEPTH_COMPONENT24, GL_DEPTH_COMPONENT, viewportWidth, viewportHeight, GL_NEAREST);
                texture2D(colorTexture, GL_RGBA16F, GL_RGBA, lowResolutionWidth, lowResolutionHeight, GL_NEAREST);
                texture2D(distanceTexture, GL_R32F, GL_RED, lowResolutionWidth, lowResolutionHeight, GL_NEAREST);

                glBindFramebuffer(GL_DRAW_FRAMEBUFFER, framebuffer);
                glFramebufferTexture2D(GL_DRAW_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorTexture, 0);
                glFramebufferTexture2D(GL_DRAW_FRAMEBUFFER, GL_COLOR_ATTACHMENT1, GL_TEXTURE_2D, distanceTexture, 0);
                // Draw-buffer settings are stored in the framebuffer object, so setting them once
                // per reallocation routes outputs 0 and 1 into color and distance on every later
                // frame.
                glDrawBuffers(new int[]{GL_COLOR_ATTACHMENT0, GL_COLOR_ATTACHMENT1});
                // An incomplete framebuffer throws, and the catch below then disables the
                // renderer.
                if (glCheckFramebufferStatus(GL_DRAW_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE)
                    throw new IllegalStateException("Incomplete cloud framebuffer");

                // The resolve targets mirror the main targets' formats and size, because the edge
                // pass runs at the same low resolution without changing the viewport.
                texture2D(resolveColor, GL_RGBA16F, GL_RGBA, lowResolutionWidth, lowResolutionHeight, GL_NEAREST);
                texture2D(resolveDistance, GL_R32F, GL_RED, lowResolutionWidth, lowResolutionHeight, GL_NEAREST);
                glBindFramebuffer(GL_DRAW_FRAMEBUFFER, resolveFbo);
                glFramebufferTexture2D(GL_DRAW_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, resolveColor, 0);
                glFramebufferTexture2D(GL_DRAW_FRAMEBUFFER, GL_COLOR_ATTACHMENT1, GL_TEXTURE_2D, resolveDistance, 0);
                glDrawBuffers(new int[]{GL_COLOR_ATTACHMENT0, GL_COLOR_ATTACHMENT1});
                if (glCheckFramebufferStatus(GL_DRAW_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE)
                    throw new IllegalStateException("Incomplete edge-AA framebuffer");
            }

            // Provide clouds with the already-drawn terrain depth.
            glBindFramebuffer(GL_READ_FRAMEBUFFER, vanillaDraw);
            // The caller's draw framebuffer becomes the read source for this copy.
            // glCopyTexSubImage2D takes the viewport rectangle and writes it at the texture's
            // origin.
            bind(0, depthTexture);
            glCopyTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, viewport[0], viewport[1], viewportWidth, viewportHeight);
            // The read binding is put back at once; the draw binding is replaced next and is only
            // restored in finally.
            glBindFramebuffer(GL_READ_FRAMEBUFFER, vanillaRead);

            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, framebuffer);
            // With scissor, depth test, culling and blending off, the full-screen draw overwrites
            // every pixel of the low-resolution targets.
            glViewport(0, 0, lowResolutionWidth, lowResolutionHeight);
            glDisable(GL_SCISSOR_TEST);
            glDisable(GL_DEPTH_TEST);
            glDepthMask(false);
            glDisable(GL_CULL_FACE);
            glDisable(GL_BLEND);
            glUseProgram(program);
            // No attribute arrays are ever set up on vao, so the vertices drawn below get their
            // positions from the vertex shader alone.
            glBindVertexArray(vao);
            glActiveTexture(GL_TEXTURE1);
            glBindTexture(GL_TEXTURE_3D, noiseTexture);

            // The inverse of projection × view maps clip-space points back through both matrices.
            // matrixBuffer is reused for the composite pass, because JOML's get leaves the buffer
            // position unchanged.
            Matrix4f inverseViewProjection = new Matrix4f(projection).mul(view).invert();
            FloatBuffer matrixBuffer = stack.mallocFloat(16);
            inverseViewProjection.get(matrixBuffer);
            glUniformMatrix4fv(uniform(program, "inverseVP"), false, matrixBuffer);
            // Only X and Z are wrapped. Java's remainder keeps the sign, so −45,000 becomes
            // −5,000, and the values sent as floats stay under 40,000 in size.
            glUniform3f(uniform(program, "camera"), (float) (cameraX % 40000.0), (float) cameraY, (float) (cameraZ % 40000.0));
            class_243 skyColor = client.field_1687.method_23785(tickDelta);
            glUniform3f(uniform(program, "cloudColor"), (float) skyColor.field_1352, (float) skyColor.field_1351, (float) skyColor.field_1350);
            // The result is scaled by 2π, so 0.25 gives an angle of π/2.
            float celestialAngle = client.field_1687.method_30274(tickDelta) * 6.2831855f;
            // Mirror the light direction on the night side so it always stays above the horizon.
            float sunDirectionSign = Math.cos(celestialAngle) >= 0.0 ? 1.0f : -1.0f;
            // sunAltitude receives the unmirrored cosine, so the shader still sees negative values
            // on the night side.
            glUniform1f(uniform(program, "sunAltitude"), (float) Math.cos(celestialAngle));
            class_243 sky = client.field_1687.method_23777(new class_243(cameraX, cameraY, cameraZ), tickDelta);
            glUniform3f(uniform(program, "skyColor"), (float) sky.field_1352, (float) sky.field_1351, (float) sky.field_1350);
            // At angle π, cosine is −1, so the sign is −1 and the direction is (0, 1, 0), while
            // sunAltitude is −1.
            glUniform3f(uniform(program, "sunDirection"), -(float) Math.sin(celestialAngle) * sunDirectionSign, (float) Math.cos(celestialAngle) * sunDirectionSign, 0.0f);
            // The counter wraps at 240,000 before tickDelta is added and the sum is divided by 20,
            // so time runs from 0 to 12,000 and then restarts. A count of 240,005 with tickDelta
            // 0.5 gives 5.5 / 20 = 0.275.
            glUniform1f(uniform(program, "time"), (client.field_1687.method_8510() % 240000L + tickDelta) / 20.0f);
            glUniform1f(uniform(program, "rain"), client.field_1687.method_8430(tickDelta));
            glUniform1f(uniform(program, "thunder"), client.field_1687.method_8478(tickDelta));

            // Coverage and opacity are sent under both the pixel and the general uniform names,
            // and the block size is fixed at 24.
            glUniform1f(uniform(program, "pixelEdgeSoftness"), s.edgeSoftness);
            glUniform1f(uniform(program, "pixelDensity"), s.coverage);
            glUniform1f(uniform(program, "pixelOpacity"), s.opacity);
            glUniform1f(uniform(program, "pixelBlockSize"), 24.0f);
            glUniform1f(uniform(program, "cloudOpacity"), s.opacity);
            glUniform1f(uniform(program, "cloudCoverage"), s.coverage);
            boolean cirrus = config.cloudStyle.equals("cirrus");
            boolean cumulusTowers = config.cloudStyle.equals("cumulus_towers");
            boolean stratocumulus = config.cloudStyle.equals("stratocumulus");
            boolean cumulonimbus = config.cloudStyle.equals("cumulonimbus");
            boolean altocumulus = config.cloudStyle.equals("altocumulus");
            boolean pixelCumulus = config.cloudStyle.equals("pixel_cumulus");
            boolean softblocks = config.cloudStyle.equals("pixel_softblocks");
            boolean billows = config.cloudStyle.equals("pixel_billows");
            boolean terraces = config.cloudStyle.equals("pixel_terraces");
            boolean painted = config.cloudStyle.equals("pixel_painted");
            boolean ink = config.cloudStyle.equals("pixel_ink");
            // The first matching style wins, and any name not listed maps to 0.
            int styleId = cirrus ? 1 : cumulusTowers ? 2 : stratocumulus ? 3 : cumulonimbus ? 4
                    : altocumulus ? 5 : pixelCumulus ? 6 : softblocks ? 7 : billows ? 8
                    : terraces ? 9 : painted ? 10 : ink ? 11 : 0;
            glUniform1i(uniform(program, "cloudStyle"), styleId);
            glUniform1f(uniform(program, "cloudThickness"), s.thickness);
            glUniform1f(uniform(program, "cloudScale"), s.scale);
            // Pixel styles use fixed heights from 176 to 200 and ignore cloudHeight. The others
            // start at cloudHeight, raised by 140 for cirrus or 90 for altocumulus, so a
            // cloudHeight of 192 with cirrus gives 332.
            glUniform1f(uniform(program, "baseHeight"), ink ? 200.0f : painted ? 196.0f :
                    terraces ? 188.0f : pixelCumulus ? 176.0f :
                            (softblocks || billows) ? 176.0f :
                            cloudHeight + (cirrus ? 140.0f : altocumulus ? 90.0f : 0.0f));
            glUniform1i(uniform(program, "steps"), s.steps);
            bind(2, skyNoiseTexture);
            glUniform1i(uniform(program, "skyNoise"), 2);
            // Unit 0 still holds the depth copy bound above and unit 1 the noise volume, so these
            // uniforms only point each sampler at its unit.
            glUniform1i(uniform(program, "sceneDepth"), 0);
            glUniform1i(uniform(program, "noiseVolume"), 1);
            // One triangle drawn at low resolution writes color to colorTexture and distance to
            // distanceTexture.
            glDrawArrays(GL_TRIANGLES, 0, 3);
            int compositeColor = colorTexture, compositeDistance = distanceTexture;
            if (useEdgeAA) {
                // Filter the low-resolution clouds into the resolve targets before the final screen blend.
                glBindFramebuffer(GL_DRAW_FRAMEBUFFER, resolveFbo);
                // The viewport stays at the low resolution. This pass reads the main targets on
                // units 0 and 1 and writes the resolve targets, which the composite then samples
                // instead.
                glUseProgram(edgeResolve);
                bind(0, colorTexture);
                bind(1, distanceTexture);
                glUniform1i(uniform(edgeResolve, "currentClouds"), 0);
                glUniform1i(uniform(edgeResolve, "currentDistance"), 1);
                glDrawArrays(GL_TRIANGLES, 0, 3);
                compositeColor = resolveColor;
                compositeDistance = resolveDistance;
                // Logs once each time edge AA becomes active, with the low-resolution size.
                if (!aaReported) {
                    aaReported = true;
                    LoggerFactory.getLogger("CyneVo").info(
                            "Cloud edge AA active: fixed-grid spatial filter at {}x{}",
                            lowResolutionWidth, lowResolutionHeight);
                }
            } else aaReported = false;

            // Back on the caller's framebuffer at full viewport size, the composite reads either
            // the raw or the filtered clouds, plus the full-resolution depth copy on unit 2.
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, vanillaDraw);
            glViewport(viewport[0], viewport[1], viewportWidth, viewportHeight);
            glUseProgram(composite);
            bind(0, compositeColor);
            bind(1, compositeDistance);
            bind(2, depthTexture);
            // inkStyle is the only style choice the composite program receives.
            glUniform1i(uniform(composite, "inkStyle"), ink ? 1 : 0);
            glUniform1i(uniform(composite, "clouds"), 0);
            glUniform1i(uniform(composite, "cloudDistanceTexture"), 1);
            glUniform1i(uniform(composite, "sceneDepth"), 2);
            glUniformMatrix4fv(uniform(composite, "inverseVP"), false, matrixBuffer);
            glEnable(GL_BLEND);
            glBlendEquation(GL_FUNC_ADD);
            // Source color is added unscaled and the destination is scaled by 1 − alpha, which
            // treats the composite output as premultiplied; alpha is combined the same way.
            glBlendFuncSeparate(GL_ONE, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
            glDrawArrays(GL_TRIANGLES, 0, 3);

            if (!reported) {
                reported = true;
                // Also logs the string produced for the "cynevo.title" key.
                LoggerFactory.getLogger("CyneVo").info(
                        "Texture clouds active: style={}, {}x{}, {} steps, noise.png loaded",
                        config.cloudStyle, lowResolutionWidth, lowResolutionHeight, s.steps);
                LoggerFactory.getLogger("CyneVo")
                        .info("Settings title resolved: {}", class_2561.method_43471("cynevo.title").getString());
            }
            return true;
        } catch (Exception e) {
            // Any exception, including one from the first-frame initialize, sets failed, so the
            // renderer stays off for the rest of the run.
            failed = true;
            LoggerFactory.getLogger("CyneVo").error("Cloud renderer disabled; vanilla clouds restored", e);
            return false;
        } finally {
            // Runs on every path and restores the framebuffers, viewport, program and vertex array
            // that were read at the start.
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, vanillaDraw);
            glBindFramebuffer(GL_READ_FRAMEBUFFER, vanillaRead);
            glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            glUseProgram(vanillaProgram);
            glBindVertexArray(vanillaVao);
            // Order matters: the 3-D binding goes back on unit 1 first, then bind walks units 0 to
            // 2 and leaves unit 2 active, so the saved active unit is restored last.
            glActiveTexture(GL_TEXTURE1);
            glBindTexture(GL_TEXTURE_3D, vanilla3D);
            for (int i = 0; i < 3; i++) bind(i, vanillaTextures[i]);
            glActiveTexture(vanillaActive);
            // Blend factors and equation are restored even when blending was off, because the
            // composite pass changed them.
            glBlendFuncSeparate(srcRgb, dstRgb, srcA, dstA);
            glBlendEquationSeparate(eqRgb, eqA);
            enable(GL_BLEND, blendOn);
            enable(GL_DEPTH_TEST, depthOn);
            enable(GL_CULL_FACE, cullOn);
            enable(GL_SCISSOR_TEST, scissorOn);
            glDepthMask(depthWrite);
        }
    }
}
