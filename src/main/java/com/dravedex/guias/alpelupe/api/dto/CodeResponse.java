/*
 * Error-shaped response type that adds nothing to what ApiError defines.
 */
package com.dravedex.guias.alpelupe.api.dto;

public class CodeResponse extends ApiError {
}
