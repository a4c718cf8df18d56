package com.lannolor.agave;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the game's resources from the application jar. Names are paths without the leading "/";
 * loadTable and readInts take names relative to the engine's resource path.
 */
public class ResourceLoader {

    public InputStream open(String path) {
        return getClass().getResourceAsStream("/" + path);
    }

    /** The whole resource as UTF-8 text. */
    public String readText(String path) throws IOException {
        InputStream in = open(path);
        if (in == null) {
            throw new IOException("no resource " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /** Lines of text split at separator, without '\r'; a separator at the very end gives no empty last line. */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        for (int from = 0, at; from < text.length(); from = at + 1) {
            if ((at = text.indexOf(separator, from)) == -1) {
                at = text.length();
            }
            String part = text.substring(from, at);
            parts.addElement(part.endsWith("\r") ? part.substring(0, part.length() - 1) : part);
        }
        String[] lines = new String[parts.size()];
        parts.copyInto(lines);
        return lines;
    }

    /** True when the image of the sprite with this key (Engine.getSpriteKey) is in the engine's cache. */
    public boolean isPreloaded(String key) {
        return Engine.images.containsKey(key);
    }

    /** Lines KEY=VALUE, both decimal ints, as Integer -> Integer. */
    public Hashtable loadTable(String name) throws IOException {
        Hashtable table = new Hashtable();
        String[] lines = split(readText(Engine.resourcePath + "/" + name), '\n');
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                table.put(Integer.valueOf(lines[i].substring(0, eq).trim()), Integer.valueOf(lines[i].substring(eq + 1).trim()));
            }
        }
        return table;
    }

    /** Decimal ints separated by white space or commas. */
    public int[] readInts(String name) throws IOException {
        String text = readText(Engine.resourcePath + "/" + name);
        int[] values = new int[text.length() / 2 + 1];
        int count = 0;
        for (int i = 0; i < text.length();) {
            int end = i;
            while (end < text.length() && (text.charAt(end) == '-' || Character.isDigit(text.charAt(end)))) {
                end++;
            }
            if (end > i) {
                values[count++] = Integer.parseInt(text.substring(i, end));
                i = end;
            } else {
                i++;
            }
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }
}
