// Stand-in for AndroidEventBus's @Subscriber annotation (org.simple.eventbus): marks a one-parameter receiver method.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String DEFAULT_TAG = "default_tag";

    String tag() default DEFAULT_TAG;
}
