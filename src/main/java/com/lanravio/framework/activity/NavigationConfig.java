/*
 * Class-level, runtime-visible annotation carrying a title as a string resource id or as literal
 * text.
 */
package com.lanravio.framework.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 界面标题: resId为-1时使用value
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NavigationConfig {
	int resId() default -1;

	String value() default "";
}
