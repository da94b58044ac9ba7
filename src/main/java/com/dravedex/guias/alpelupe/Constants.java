/*
 * Boxed constants: true and false Boolean flags, a default flag equal to the false one, and two
 * Integers.
 */
package com.dravedex.guias.alpelupe;

public final class Constants {
    public static final Boolean FALSE_FLAG = false;
    public static final Boolean TRUE_FLAG = true;
    public static final Integer CODE_3556 = 3556;
    public static final Integer ZERO = 0;
    public final static Boolean DEFAULT_FLAG = FALSE_FLAG;
}
