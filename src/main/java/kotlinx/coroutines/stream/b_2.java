/*
 * Static adapter that takes a non-null Stream and returns a Flow by constructing a_2 around it.
 */
package kotlinx.coroutines.stream;

import nullability.NotNullValue;

import j$.util.stream.Stream;

import kotlinx.coroutines.flow.Flow;

public final class b_2 {

    @NotNullValue
    public static final <T> Flow<T> a(@NotNullValue Stream<T> stream) {
        return new a_2<>(stream);
    }
}
