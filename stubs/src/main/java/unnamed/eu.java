// Stand-in for the Firebase Realtime Database field annotation (PropertyName-style marker) that
// LayoutObj puts on the fields that eq.a(Class) fills.
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface eu {
}
