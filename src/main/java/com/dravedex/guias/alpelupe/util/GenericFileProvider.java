package com.dravedex.guias.alpelupe.util;

import b.g.d.b_2;

/**
 * File provider subclass declared under this app's package name; it adds no behavior of its own.
 */
public final class GenericFileProvider extends b_2
{
    public GenericFileProvider() {
    }
}
