/*
 * Holds an empty apply method marked as available since Kotlin 1.6.
 */
package compat;

import kotlin.SinceKotlin;

public final class VersionedApi {
    @SinceKotlin(version = "1.6")
    public static void apply() {
    }
}
