package com.lemon.faceu.core.ablib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 与 {@link AbLibEntity} 配合使用，作用是定义 AB 库中一组 key 的名称
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AbLabEntitySymbol {

    // Used as the key for loading saved AB data and for mapping response names to entity classes.
    String abLibName() default "";
}
