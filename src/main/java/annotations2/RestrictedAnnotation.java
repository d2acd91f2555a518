/*
 * Source-retained marker for methods, parameters and fields, itself restricted to library scope,
 * so it is discarded after compilation.
 */
package annotations2;

import androidx.annotation.RestrictTo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD })
@RestrictTo(RestrictTo.Scope.LIBRARY)
public @interface RestrictedAnnotation {
}
