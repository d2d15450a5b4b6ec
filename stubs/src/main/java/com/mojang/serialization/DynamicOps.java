// Stand-in for DataFixerUpper's DynamicOps: builds and reads values of one format (T), maps keyed by strings.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createByte(byte value);

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> elements);

    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<String, T>> getMap(T input);

    /** Rebuilds {@code input} in the format of {@code outOps}. */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // DataFixerUpper has each format implement convertTo itself; this default tries map, then
        // list, then string, then number, and a number of any other type, such as Short, becomes
        // an int.
        Optional<Map<String, T>> map = getMap(input).result();
        if (map.isPresent()) {
            Map<String, U> out = new LinkedHashMap<>();
            map.get().forEach((key, value) -> out.put(key, convertTo(outOps, value)));
            return outOps.createMap(out);
        }
        Optional<Stream<T>> list = getStream(input).result();
        if (list.isPresent()) {
            return outOps.createList(list.get().map(e -> convertTo(outOps, e)).toList().stream());
        }
        Optional<String> string = getStringValue(input).result();
        if (string.isPresent()) {
            return outOps.createString(string.get());
        }
        Number number = getNumberValue(input).getOrThrow();
        if (number instanceof Byte b) {
            return outOps.createByte(b);
        } else if (number instanceof Long l) {
            return outOps.createLong(l);
        } else if (number instanceof Float f) {
            return outOps.createFloat(f);
        } else if (number instanceof Double d) {
            return outOps.createDouble(d);
        }
        return outOps.createInt(number.intValue());
    }
}
