/*
 * Stand-in for xUtils 2's db annotation Transient (xUtils is not served by any registry).
 * It marks a field that the xUtils database layer would not store; the app only puts it on
 * fields (service/model/CollocationInfo) and no code here reads it.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Transient {
}
