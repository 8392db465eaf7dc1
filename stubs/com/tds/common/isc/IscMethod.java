/*
 * Stand-in for the maker's inter-module method annotation: the name under which a static method
 * of an @IscService class is called through IscServiceManager.
 */
package com.tds.common.isc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IscMethod {
    String value();
}
