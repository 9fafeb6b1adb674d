/*
 * Builds Adventure components from MiniMessage strings and sends plugin messages stored in the
 * config under messages.*. mm() is the one parsing point; item() and lore() build on it for item
 * text, and message(), send() and sendRaw() fetch text through raw() first. send() parses the
 * prefix and the message separately, so resolvers apply only to the message. sendRaw() joins the
 * prefix and the caller's MiniMessage before parsing, so resolvers reach the prefix too.
 */
package me.beltaza.spideyzmorphs.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.beltaza.spideyzmorphs.SpideyzMorphs;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;

/**
 * MiniMessage helpers for building and sending plugin text.
 */
public final class Text {

    /** Plugin signature gradient: orange to yellow. */
    public static final String ORANGE = "#FF6A00";
    public static final String AMBER = "#FFA200";
    public static final String YELLOW = "#FFD500";
    /**
     * Opens a three-stop gradient tag; gradient() adds the closing tag.
     */
    public static final String GRADIENT = "<gradient:" + ORANGE + ":" + AMBER + ":" + YELLOW + ">";

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private Text() {
    }

    public static Component mm(String input, TagResolver... resolvers) {
        // A null input is parsed as an empty string instead of being passed to the parser.
        return MM.deserialize(input == null ? "" : input, resolvers);
    }

    /**
     * Deserializes text for item names and lore, turning off italic unless the
     * text sets it explicitly.
     */
    public static Component item(String input, TagResolver... resolvers) {
        // decorationIfAbsent keeps an explicit italic setting from the text and sets italic off
        // only when the text leaves it unset, because the client otherwise shows item names and
        // lore in italics.
        return mm(input, resolvers).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    public static List<Component> lore(List<String> lines) {
        List<Component> out = new ArrayList<>(lines.size());
        for (String l : lines) {
            out.add(item(l));
        }
        return out;
    }

    /** Wraps arbitrary text in the brand gradient. */
    public static String gradient(String text) {
        return GRADIENT + text + "</gradient>";
    }

    public static TagResolver ph(String key, String value) {
        // Unparsed: MiniMessage tags inside the value are shown as literal characters instead of
        // being interpreted.
        return Placeholder.unparsed(key, value);
    }

    public static TagResolver phParsed(String key, String value) {
        // Parsed: tags inside the value take effect when it is inserted.
        return Placeholder.parsed(key, value);
    }

    /** Reads a message from the plugin config under {@code messages.<path>}. */
    public static String raw(String path) {
        // A missing key falls back to a red line naming the path, so an absent entry shows up in
        // chat instead of as empty text.
        return SpideyzMorphs.get().getConfig().getString("messages." + path, "<red>Missing message: " + path);
    }

    public static Component message(String path, TagResolver... resolvers) {
        return mm(raw(path), resolvers);
    }

    public static void send(CommandSender to, String path, TagResolver... resolvers) {
        to.sendMessage(mm(raw("prefix")).append(message(path, resolvers)));
    }

    public static void sendRaw(CommandSender to, String miniMessage, TagResolver... resolvers) {
        to.sendMessage(mm(raw("prefix") + miniMessage, resolvers));
    }

    public static String seconds(long millis) {
        // Negative durations show as 0.0, and Locale.US forces a dot as the decimal separator;
        // 1500 ms gives "1.5".
        return String.format(Locale.US, "%.1f", Math.max(0L, millis) / 1000.0);
    }
}
