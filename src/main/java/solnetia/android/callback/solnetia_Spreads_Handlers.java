/*
 * Container the compiler uses when solnetia_Spreads_Handler appears more than once on one method;
 * Java requires its retention and target to be compatible with the repeated annotation.
 */
package solnetia.android.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface solnetia_Spreads_Handlers {
    /**
     * Container of repeated solnetia_Spreads_Handler annotations
     * @return group of solnetia_Spreads_Handler
     */
    solnetia_Spreads_Handler[] value();
}
