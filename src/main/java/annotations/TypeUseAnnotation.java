/*
 * Declares a documented marker annotation with no elements, kept at run time, that may appear only
 * on uses of a type.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(
        ElementType.TYPE_USE)
public @interface TypeUseAnnotation {
}
