// Stand-in of Minecraft 1.20.1 resource.ResourceManager (class_3300): the files under data/ or assets/ of the classpath, its directories and jars.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface class_3300 {
    /** Each file under <root>/<namespace>/<startingPath>/ whose id passes the filter, with its text. */
    Map<class_2960, String> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate); // findResources

    InputStream open(class_2960 id) throws IOException;

    /** The server's data (data/) or the client's resources (assets/) on the classpath. */
    static class_3300 classpath(class_3264 type) {
        // Only the classpath is read here; the game reads its enabled packs, where a higher pack's
        // file replaces a lower one's.
        return new Classpath(type == class_3264.field_14190 ? "data" : "assets");
    }

    final class Classpath implements class_3300 {
        private final String root;

        private Classpath(String root) {
            this.root = root;
        }

        @Override
        public InputStream open(class_2960 id) throws IOException {
            String path = root + "/" + id.method_12836() + "/" + id.method_12832();
            InputStream in = class_3300.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new FileNotFoundException(id.toString());
            }
            return in;
        }

        @Override
        public Map<class_2960, String> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
            Map<class_2960, String> found = new TreeMap<>();
            try {
                Enumeration<URL> roots = class_3300.class.getClassLoader().getResources(root);
                while (roots.hasMoreElements()) {
                    URL url = roots.nextElement();
                    if (url.getProtocol().equals("jar")) {
                        try (FileSystem jar = FileSystems.newFileSystem(url.toURI(), Map.of())) {
                            collect(jar.getPath("/" + root), startingPath, allowedPathPredicate, found);
                        }
                    } else {
                        collect(Path.of(url.toURI()), startingPath, allowedPathPredicate, found);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return found;
        }

        private static void collect(Path rootPath, String startingPath, Predicate<class_2960> filter, Map<class_2960, String> found)
                throws IOException {
            try (Stream<Path> namespaces = Files.list(rootPath)) {
                for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                    Path start = namespace.resolve(startingPath);
                    if (!Files.isDirectory(start)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(start)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String path = startingPath + "/" + start.relativize(file).toString().replace('\\', '/');
                            class_2960 id = new class_2960(namespace.getFileName().toString().replace("/", ""), path);
                            if (filter.test(id)) {
                                found.put(id, Files.readString(file, StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
            }
        }
    }
}
