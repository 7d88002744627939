package dev.cynevo;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/**
 * The settings, kept in cynevo.json in the config dir: the current style and, for every style
 * used, its own StyleSettings.
 */
public final class CloudConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static CloudConfig instance;

    public String cloudStyle = "cumulus";
    private final Map<String, StyleSettings> styles = new LinkedHashMap<>();

    public static CloudConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    /** Reads the file; a missing or unreadable one gives the defaults. */
    static CloudConfig load() {
        try (Reader in = Files.newBufferedReader(file())) {
            CloudConfig config = GSON.fromJson(in, CloudConfig.class);
            if (config != null) return config;
        } catch (Exception e) {
            LoggerFactory.getLogger("CyneVo").info("Default cloud settings in use: {}", e.toString());
        }
        return new CloudConfig();
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("cynevo.json");
    }

    /** Returns false, and logs, when the file can't be written. */
    public boolean save() {
        try {
            Files.createDirectories(file().getParent());
            try (Writer out = Files.newBufferedWriter(file())) {
                GSON.toJson(this, out);
            }
            return true;
        } catch (Exception e) {
            LoggerFactory.getLogger("CyneVo").error("Cloud settings not saved", e);
            return false;
        }
    }

    public StyleSettings current() {
        return styles.computeIfAbsent(cloudStyle, id -> new StyleSettings());
    }

    public void selectStyle(String id) {
        cloudStyle = id;
    }

    /** Keeps the current style when it belongs to the category, else takes the category's first. */
    public void selectCategory(boolean pixel) {
        if (cloudStyle.startsWith("pixel_") != pixel) cloudStyle = pixel ? "pixel_cumulus" : "cumulus";
    }

    public static final class StyleSettings {
        public boolean enabled = true;
        public boolean edgeAA = false;
        public int resolutionDivisor = 2;
        public int steps = 48;
        public float edgeSoftness = 1.0f;
        public float coverage = 0.5f;
        public float opacity = 0.85f;
        public float thickness = 1.0f;
        public float scale = 1.0f;
    }
}
