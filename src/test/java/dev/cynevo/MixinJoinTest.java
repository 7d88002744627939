/*
 * Checks cynevo.mixins.json against the classes it names: it must list exactly two client mixins,
 * every handler must end with a CallbackInfo, and the mixin's target class must declare a void
 * method named by the handler's @Inject with the handler's other parameter types.
 */
package dev.cynevo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class MixinJoinTest {
    @Test
    void eachListedMixinInjectsIntoAMethodItsTargetDeclaresWithTheHandlersArguments() throws Exception {
        JsonObject mixins = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/cynevo.mixins.json"))).getAsJsonObject();
        assertEquals(2, mixins.getAsJsonArray("client").size());
        for (JsonElement name : mixins.getAsJsonArray("client")) {
            Class<?> mixin = Class.forName(mixins.get("package").getAsString() + "." + name.getAsString());
            // @Mixin is kept in the class file only, as Mixin reads it.
            ClassNode node = new ClassNode();
            try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
                new ClassReader(in).accept(node, 0);
            }
            AnnotationNode annotation = node.invisibleAnnotations.get(0);
            // ASM keeps annotation values as a flat name, value list, so index 1 is the first
            // attribute's value, read here as the list of target classes whose first entry is
            // used.
            Class<?> target = Class.forName(((List<Type>) annotation.values.get(1)).get(0).getClassName());
            // Every declared method is taken as a handler, so each must carry @Inject or the test
            // fails on a null annotation.
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                Class<?>[] parameters = handler.getParameterTypes();
                assertEquals(CallbackInfo.class, parameters[parameters.length - 1]);
                // getDeclaredMethod throws NoSuchMethodException when the name or parameter types
                // do not match, which fails the test.
                Method injected = target.getDeclaredMethod(inject.method()[0], Arrays.copyOf(parameters, parameters.length - 1));
                assertEquals(void.class, injected.getReturnType());
            }
        }
    }
}
