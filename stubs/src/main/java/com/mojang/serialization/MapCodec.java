// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as named fields of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** Puts the fields of {@code value} into {@code map} and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> map);

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> map);

    /** A value with no fields. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            public <T> DataResult<Map<String, T>> encode(A a, DynamicOps<T> ops, Map<String, T> map) {
                return DataResult.success(map);
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> map) {
                return DataResult.success(value.get());
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> base = this;
        return new MapCodec<>() {
            public <T> DataResult<Map<String, T>> encode(S value, DynamicOps<T> ops, Map<String, T> map) {
                return base.encode(from.apply(value), ops, map);
            }

            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> map) {
                return base.decode(ops, map).map(to);
            }
        };
    }

    /** This map codec as a codec of a whole map value. */
    public Codec<A> codec() {
        MapCodec<A> base = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return base.encode(value, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> base.decode(ops, map));
            }
        };
    }
}
