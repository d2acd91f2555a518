/*
 * Declares a documented marker annotation with no elements, kept at run time, that goes on
 * modules, packages, types, methods and constructors but not on fields or parameters.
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
   { ElementType.MODULE, ElementType.PACKAGE, ElementType.TYPE,
     ElementType.METHOD, ElementType.CONSTRUCTOR }
)
public @interface DeclarationAnnotation {
}
