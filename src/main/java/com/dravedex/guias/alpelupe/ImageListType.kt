/*
 * Gson type token keeping the List<ArticleImage> element type at runtime.
 */
package com.dravedex.guias.alpelupe

import com.google.gson.reflect.TypeToken
import com.dravedex.guias.alpelupe.api.dto.ArticleImage

class ImageListType : TypeToken<List<ArticleImage>>()
