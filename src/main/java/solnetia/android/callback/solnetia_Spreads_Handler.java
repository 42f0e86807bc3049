/*
 * Method annotation that tags a channel spreads method with a string key, empty by default; since
 * it is repeatable and kept at runtime, one method can carry several keys readable by reflection.
 */
package solnetia.android.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Repeatable(solnetia_Spreads_Handlers.class)
@Retention(RetentionPolicy.RUNTIME)
public @interface solnetia_Spreads_Handler {
    /**
     * Annotation before channel spreads method, the value is its key.
     * It can appear multiple times on one method.
     */
    String value() default "";
}
