// Stand-in of Minecraft 1.20.1 text.Text (class_2561).
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public interface class_2561 extends com.mojang.brigadier.Message, class_5348 {
    class_7417 method_10851(); // getContent

    class_2583 method_10866(); // getStyle

    List<class_2561> method_10855(); // getSiblings

    class_5250 method_27661(); // copy

    /** The plain text, translated, with the siblings' text after it. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(method_10851().asString());
        for (class_2561 sibling : method_10855()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    static class_5250 method_43470(String text) { // literal
        return new class_5250(new class_5250.Literal(text));
    }

    static class_5250 method_43471(String key) { // translatable
        return new class_5250(new class_2588(key, new Object[0]));
    }

    static class_5250 method_43469(String key, Object... args) { // translatable
        return new class_5250(new class_2588(key, args));
    }

    static class_5250 method_43473() { // empty
        return method_43470("");
    }

    // Text$Serializer: the JSON form, with text or translate/with, color, bold, italic, insertion and extra.
    class class_2562 {
        private class_2562() {
        }

        public static String method_10867(class_2561 text) { // toJson
            return toJsonTree(text).toString();
        }

        private static JsonObject toJsonTree(class_2561 text) {
            JsonObject json = new JsonObject();
            if (text.method_10851() instanceof class_2588 translatable) {
                json.addProperty("translate", translatable.method_11022());
                if (translatable.method_11023().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : translatable.method_11023()) {
                        if (arg instanceof class_2561 argText) {
                            with.add(toJsonTree(argText));
                        } else {
                            with.add(String.valueOf(arg));
                        }
                    }
                    json.add("with", with);
                }
            } else {
                json.addProperty("text", text.method_10851().asString());
            }
            class_2583 style = text.method_10866();
            if (style.getColor() != null) {
                json.addProperty("color", style.getColor().method_537());
            }
            if (style.method_10984()) {
                // Only true is written, while the game's Style keeps bold and italic as unset,
                // true or false and writes an explicit false too.
                json.addProperty("bold", true);
            }
            if (style.method_10966()) {
                json.addProperty("italic", true);
            }
            if (style.method_10955() != null) {
                json.addProperty("insertion", style.method_10955());
            }
            if (!text.method_10855().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (class_2561 sibling : text.method_10855()) {
                    extra.add(toJsonTree(sibling));
                }
                json.add("extra", extra);
            }
            return json;
        }

        public static class_5250 method_10877(String json) { // fromJson
            // Bad JSON gives null here, while the game's serializer throws instead.
            try {
                return fromJsonTree(JsonParser.parseString(json));
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static class_5250 fromJsonTree(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return method_43470(element.getAsString());
            }
            if (element.isJsonArray()) {
                // Each array element becomes a sibling of an empty text, while the game makes the
                // first element the parent, appends the rest to it and rejects an empty array.
                class_5250 text = method_43473();
                for (JsonElement part : element.getAsJsonArray()) {
                    text.method_10852(fromJsonTree(part));
                }
                return text;
            }
            JsonObject json = element.getAsJsonObject();
            class_5250 text;
            if (json.has("translate")) {
                Object[] args = new Object[0];
                if (json.has("with")) {
                    JsonArray with = json.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < with.size(); i++) {
                        args[i] = fromJsonTree(with.get(i));
                    }
                }
                text = method_43469(json.get("translate").getAsString(), args);
            } else {
                text = method_43470(json.has("text") ? json.get("text").getAsString() : "");
            }
            class_2583 style = class_2583.field_24360;
            if (json.has("color") && class_124.method_533(json.get("color").getAsString()) != null) {
                style = style.method_27706(class_124.method_533(json.get("color").getAsString()));
            }
            if (json.has("bold")) {
                style = style.method_10982(json.get("bold").getAsBoolean());
            }
            if (json.has("italic")) {
                style = style.method_10978(json.get("italic").getAsBoolean());
            }
            if (json.has("insertion")) {
                style = style.method_10975(json.get("insertion").getAsString());
            }
            text.method_10862(style);
            if (json.has("extra")) {
                for (JsonElement sibling : json.getAsJsonArray("extra")) {
                    text.method_10852(fromJsonTree(sibling));
                }
            }
            return text;
        }
    }
}
