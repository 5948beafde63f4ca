/*
 * Field annotation kept at run time for reflection, carrying a name, actual name, value and send
 * flag that default to empty text and false.
 */
package com.sf.module.weight.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldType {

    public String name() default "";
    
    public String actualName() default "";
    
    public String value() default "";
    
    public boolean send() default false;
}
