package com.dravedex.guias.alpelupe.json;

import c.b.b.t;
import c.b.b.v;

import java.io.IOException;

/**
 * Clase que traduce las respuestas JSON transformadas en objeto GSON de la librería GSON para
 * el caso en el que un valor numérico entero venga en JSON como cadena (la cadena vacía se
 * convierte en null)
 */
class IntegerTypeAdapter extends v<Number> {

    @Override
    public Number b(c.b.b.a0.a_2 in) throws IOException {
        if (in.x() == c.b.b.a0.b_2.NULL) {
            in.t();
            return null;
        }
        try {
            String value = in.v();
            if("".equals(value))
                return null;
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Wrapping the exception lets the request turn it into an error result.
            throw new t(e);
        }
    }

    @Override
    public void d(c.b.b.a0.c_2 out, Number value) throws IOException {
        out.y(value);
    }
}
