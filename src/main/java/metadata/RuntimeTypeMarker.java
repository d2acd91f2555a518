/*
 * Type-level marker annotation kept at runtime, so it can be read through reflection.
 */
package metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface RuntimeTypeMarker {
}
