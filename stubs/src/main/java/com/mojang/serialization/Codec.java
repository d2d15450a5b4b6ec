// Stand-in for DataFixerUpper's Codec: encodes a value to any DynamicOps format and parses it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }

        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };

    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
            return DataResult.success(ops.createInt(value));
        }

        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

    Codec<Long> LONG = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long value) {
            return DataResult.success(ops.createLong(value));
        }

        public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }
    };

    Codec<Float> FLOAT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float value) {
            return DataResult.success(ops.createFloat(value));
        }

        public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }
    };

    Codec<Double> DOUBLE = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Double value) {
            return DataResult.success(ops.createDouble(value));
        }

        public <T> DataResult<Double> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::doubleValue);
        }
    };

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    /** Integers from {@code min} to {@code max}, both included; others fail to encode and to parse. */
    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
                return check.apply(value).flatMap(v -> INT.encodeStart(ops, v));
            }

            public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
                return INT.parse(ops, input).flatMap(check);
            }
        };
    }

    /** A map whose keys encode to strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : value.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> encoded = valueCodec.encodeStart(ops, entry.getValue());
                    // The first entry that fails ends encoding with that entry's error alone;
                    // DataFixerUpper encodes the remaining entries and returns them as a partial
                    // result.
                    if (key.result().isEmpty() || encoded.result().isEmpty()) {
                        return key.result().isEmpty() ? key.map(k -> null) : encoded;
                    }
                    out.put(key.getOrThrow(), encoded.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> entry : entries.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getKey()));
                        DataResult<V> value = valueCodec.parse(ops, entry.getValue());
                        // Likewise, the first bad entry fails the whole map with no partial
                        // result, whereas DataFixerUpper keeps the entries that parsed.
                        if (key.result().isEmpty() || value.result().isEmpty()) {
                            return key.result().isEmpty() ? key.map(k -> null) : value.map(v -> null);
                        }
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>();
                for (A a : value) {
                    DataResult<T> encoded = element.encodeStart(ops, a);
                    // One bad element fails the whole list here, with none of the partial result
                    // DataFixerUpper gives.
                    if (encoded.result().isEmpty()) {
                        return encoded;
                    }
                    out.add(encoded.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator) {
                        DataResult<A> parsed = element.parse(ops, t);
                        // Parsing behaves the same way: the first bad element discards every
                        // element parsed so far.
                        if (parsed.result().isEmpty()) {
                            return parsed.map(a -> null);
                        }
                        out.add(parsed.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return base.encodeStart(ops, from.apply(value));
            }

            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(to);
            }
        };
    }

    /** A required field of a record. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> field = this;
        return new MapCodec<>() {
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> map) {
                return field.encodeStart(ops, value).map(t -> {
                    map.put(name, t);
                    return map;
                });
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> map) {
                T t = map.get(name);
                // DataFixerUpper's message also names the map; here it names only the key.
                return t == null ? DataResult.error(() -> "No key " + name) : field.parse(ops, t);
            }
        };
    }

    /** A field that may be absent. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> field = this;
        return new MapCodec<>() {
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> map) {
                return value.isEmpty() ? DataResult.success(map) : field.fieldOf(name).encode(value.get(), ops, map);
            }

            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> map) {
                return map.containsKey(name) ? field.fieldOf(name).decode(ops, map).map(Optional::of)
                        : DataResult.success(Optional.empty());
            }
        };
    }

    /** A field that may be absent, read as {@code defaultValue} then; a value equal to it is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(
                value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }
}
