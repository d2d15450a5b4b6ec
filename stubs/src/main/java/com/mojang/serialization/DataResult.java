// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * Errors here never carry a partial result, unlike DataFixerUpper, where resultOrPartial can
     * still return one.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public R getOrThrow() {
        if (error != null) {
            throw new IllegalStateException(error.get());
        }
        return value;
    }

    /** The value, or empty after handing the error message to {@code onError}. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error.get());
        }
        return result();
    }

    public <S> DataResult<S> map(Function<? super R, ? extends S> function) {
        return error != null ? error(error) : success(function.apply(value));
    }

    @SuppressWarnings("unchecked")
    public <S> DataResult<S> flatMap(Function<? super R, ? extends DataResult<? extends S>> function) {
        return error != null ? error(error) : (DataResult<S>) function.apply(value);
    }
}
