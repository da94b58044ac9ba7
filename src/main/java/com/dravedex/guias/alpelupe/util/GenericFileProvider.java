/*
 * Empty FileProvider subclass; all of its behaviour comes from FileProvider.
 */
package com.dravedex.guias.alpelupe.util;

import androidx.core.content.FileProvider;

public final class GenericFileProvider extends FileProvider
{
    public GenericFileProvider() {
    }
}
