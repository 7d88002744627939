// Stand-in for Minecraft 1.20.1's Text (class_2561): a translation key with its arguments, or a
// literal. getString resolves the key through assets/<mod id>/lang/en_us.json of every loaded mod
// and the game's own keys, and falls back to the key itself.
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.fabricmc.loader.api.FabricLoader;

public class class_2561 {
    private static Map<String, String> language;
    private final String key;
    private final Object[] args;

    private class_2561(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, args);
    }

    public static class_2561 method_43473() {
        return new class_2561("", new Object[0]);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            language.put("gui.done", "Done");
            Type type = new TypeToken<Map<String, String>>() { }.getType();
            for (String mod : FabricLoader.getInstance().mods)
                try (InputStream in = class_2561.class.getResourceAsStream("/assets/" + mod + "/lang/en_us.json")) {
                    if (in != null)
                        language.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type));
                } catch (Exception e) {
                    throw new IllegalStateException("Unreadable language file of " + mod, e);
                }
        }
        return language;
    }

    public String getString() {
        return String.format(language().getOrDefault(key, key), args);
    }
}
