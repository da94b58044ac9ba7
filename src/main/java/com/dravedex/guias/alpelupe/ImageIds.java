/*
 * Four fixed int constants grouped for use elsewhere; the class holds no logic.
 */
package com.dravedex.guias.alpelupe;

public final class ImageIds {
    public static final int imageIdOne = 2131230959;
    public static final int imageIdTwo = 2131230964;
    public static final int imageIdThree = 2131231050;
    public static final int imageIdFour = 2131231205;
}
