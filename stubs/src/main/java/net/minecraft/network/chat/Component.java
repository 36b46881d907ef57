// Stand-in for Minecraft's chat text: a literal, or a translation key with its arguments, read in
// the language the host loaded.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Component {

    private static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    /** Loads translations, key to text with %s or %1$s for the arguments. */
    public static void loadLanguage(Map<String, String> translations) {
        LANGUAGE.putAll(translations);
    }

    /** The text; an untranslated key reads as itself. */
    public String getString() {
        if (args == null) return text;
        return String.format(Locale.ROOT, LANGUAGE.getOrDefault(text, text), args);
    }
}
