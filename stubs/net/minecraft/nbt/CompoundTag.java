// Stand-in for Minecraft's CompoundTag: a string-keyed map of numbers, strings, UUIDs (int[4]) and nested compounds.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /**
     * Insertion order is kept, so getAllKeys and toString list keys in put order; the game's
     * compound keeps its entries in an unordered HashMap.
     */
    private final Map<String, Object> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        int id = typeOf(tags.get(key));
        return id == type || (type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    /** Stores the tag; returns the tag it replaced, if any. */
    public Tag put(String key, Tag value) {
        return tags.put(key, value) instanceof Tag previous ? previous : null;
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putLong(String key, long value) {
        tags.put(key, value);
    }

    public void putFloat(String key, float value) {
        tags.put(key, value);
    }

    public void putDouble(String key, double value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, (byte) (value ? 1 : 0));
    }

    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    private Number number(String key) {
        return tags.get(key) instanceof Number n ? n : 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    /** The stored compound, or a new empty one that is not stored. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof int[] a && a.length == 4;
    }

    /**
     * A missing or malformed entry gives a UUID with every bit zero in this stub, whereas the
     * game's getUUID throws for it.
     */
    public UUID getUUID(String key) {
        int[] a = hasUUID(key) ? (int[]) tags.get(key) : new int[4];
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof Tag t ? t.copy() : v instanceof int[] a ? a.clone() : v));
        return copy;
    }

    /** Copies the other tag's entries into this one, merging nested compounds; returns this tag. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, v instanceof Tag t ? t.copy() : v instanceof int[] a ? a.clone() : v);
        });
        return this;
    }

    private static int typeOf(Object value) {
        if (value instanceof Tag t) return t.getId();
        if (value instanceof Byte) return TAG_BYTE;
        if (value instanceof Integer) return TAG_INT;
        if (value instanceof Long) return TAG_LONG;
        if (value instanceof Float) return TAG_FLOAT;
        if (value instanceof Double) return TAG_DOUBLE;
        if (value instanceof String) return TAG_STRING;
        if (value instanceof int[]) return TAG_INT_ARRAY;
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing string forms makes two tags with the same entries put in different orders
        // unequal, unlike the game, which compares the maps.
        return o instanceof CompoundTag other && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + format(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String format(Object v) {
        if (v instanceof Byte b) return b + "b";
        if (v instanceof Long l) return l + "L";
        if (v instanceof Float f) return f + "f";
        if (v instanceof Double d) return d + "d";
        if (v instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        if (v instanceof int[] a) return "[I;" + Arrays.stream(a).mapToObj(String::valueOf).collect(Collectors.joining(",")) + "]";
        return String.valueOf(v);
    }
}
