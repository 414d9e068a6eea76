// Stand-in of Minecraft 1.20.1 server.ServerAdvancementLoader (class_2989): the advancements of data/<namespace>/advancements/.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_2989 {
    private final Map<class_2960, class_161> advancements = new HashMap<>();

    public class_2989() {
        class_3300.classpath(class_3264.field_14190).method_14488("advancements", id -> id.method_12832().endsWith(".json")).forEach((file, content) -> {
            String path = file.method_12832();
            class_2960 id = new class_2960(file.method_12836(), path.substring("advancements/".length(), path.length() - ".json".length()));
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            // Keeps only criterion names and display title; Minecraft also reads parent, rewards
            // and requirements.
            List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
            class_2561 title = json.has("display") && json.getAsJsonObject("display").has("title")
                ? class_2561.class_2562.method_10877(json.getAsJsonObject("display").get("title").toString()) : null;
            advancements.put(id, new class_161(id, criteria, title));
        });
    }

    public class_161 method_12896(class_2960 id) { // get
        return advancements.get(id);
    }
}
