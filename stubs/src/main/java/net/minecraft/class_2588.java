// Stand-in of Minecraft 1.20.1 text.TranslatableTextContent (class_2588): a key and its arguments, translated through the lang files.
package net.minecraft;

import java.util.Arrays;
import java.util.Objects;

public class class_2588 implements class_7417 {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String method_11022() { // getKey
        return key;
    }

    public Object[] method_11023() { // getArgs
        return args;
    }

    @Override
    public String asString() {
        String pattern = class_2477.method_10517().method_4679(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%' && i + 1 < pattern.length()) {
                char kind = pattern.charAt(i + 1);
                if (kind == '%') {
                    out.append('%');
                    i++;
                    continue;
                }
                int index = next;
                int end = i + 1;
                while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                    end++;
                }
                if (end > i + 1 && end < pattern.length() && pattern.charAt(end) == '$') {
                    index = Integer.parseInt(pattern.substring(i + 1, end)) - 1;
                    end++;
                } else {
                    next++;
                }
                // %d is filled like %s here, and a missing argument gives an empty string, while
                // the game's TranslatableTextContent accepts only %s and %% and, on a bad
                // specifier or index, shows the pattern as plain text.
                if (end < pattern.length() && pattern.charAt(end) == 's' || end < pattern.length() && pattern.charAt(end) == 'd') {
                    out.append(index < args.length ? argString(args[index]) : "");
                    i = end;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String argString(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2588 other && other.key.equals(key) && Arrays.equals(other.args, args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, Arrays.hashCode(args));
    }
}
