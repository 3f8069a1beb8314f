/*
 * Stand-in for the maya "hugo" method-logging annotation (an outside build-time AOP library, not
 * served): a plain runtime annotation that marks a method; nothing weaves it.
 */
package me.zane.maya_hugo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface LogMethod {
}
