package com.dravedex.guias.alpelupe.json;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Clase que traduce las respuestas JSON transformadas en objeto GSON de la librería GSON para
 * el caso en el que un valor numérico entero venga en JSON como cadena (la cadena vacía se
 * convierte en null)
 */
class IntegerTypeAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            String value = in.nextString();
            if("".equals(value))
                return null;
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Wrapping the exception lets the request turn it into an error result.
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }
}
