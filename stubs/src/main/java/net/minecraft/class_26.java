// Stand-in of Minecraft 1.20.1 world.PersistentStateManager (class_26): saved data as NBT files in the world's data folder.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class class_26 {
    private final Path directory;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(Function<class_2487, T> readFunction, Supplier<T> supplier, String id) { // getOrCreate
        class_18 state = loaded.get(id);
        if (state == null) {
            class_2487 nbt = read(id);
            state = nbt != null ? readFunction.apply(nbt.method_10562("data")) : supplier.get();
            loaded.put(id, state);
        }
        return (T) state;
    }

    private Path file(String id) {
        return directory.resolve(id + ".dat");
    }

    private class_2487 read(String id) {
        return readFile(file(id));
    }

    /** Reads a gzip-compressed NBT file, or null when there is none. */
    static class_2487 readFile(Path file) {
        if (!Files.exists(file)) {
            return null;
        }
        try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
            DataInputStream data = new DataInputStream(in);
            data.readByte();
            data.readUTF();
            return class_2487.readCompound(data);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read saved data " + file, e);
        }
    }

    /** Writes the compound as a gzip-compressed NBT file. */
    static void writeFile(Path file, class_2487 root) {
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file))) {
                DataOutputStream data = new DataOutputStream(out);
                data.writeByte(class_2520.TYPE_COMPOUND);
                data.writeUTF("");
                root.write(data);
                data.flush();
            }
        } catch (IOException e) {
            // Minecraft logs a failed save; this stub throws.
            throw new IllegalStateException("Could not save data " + file, e);
        }
    }

    /** Writes every dirty state to its file, as the game does when the world is saved. */
    public void method_125() { // save
        for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
            if (!entry.getValue().method_79()) {
                continue;
            }
            class_2487 root = new class_2487();
            // Only the data tag is written; Minecraft also adds a DataVersion entry.
            root.method_10566("data", entry.getValue().method_75(new class_2487()));
            writeFile(file(entry.getKey()), root);
            entry.getValue().method_78(false);
        }
    }
}
