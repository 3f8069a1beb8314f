/* Stand-in for the maya service SDK annotation (my.maya.android.sdk.service_annotation): marks
 * the implementation of a service interface. The SDK's build step that turned these marks into a
 * registry is replaced by the project's META-INF/services/<interface> files (see ServiceLocator). */
package my.maya.android.sdk.service_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceImpl {

    /** The service interface(s) this class implements. */
    Class<?>[] value();
}
