/*
 * Feeds raw JSON to GsonRequest.parseNetworkResponse, as Volley would after a 200 answer. It
 * checks how Category's integer fields take numeric strings, empty strings and non-numeric text.
 */
package com.dravedex.guias.alpelupe.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.dravedex.guias.alpelupe.api.dto.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    private static Response<Category> parse(String json) {
        // The URL is never contacted: the response is parsed directly, with empty listeners.
        GsonRequest<Category> request = new GsonRequest<>(0, "http://127.0.0.1/", Category.class, null, null,
                response -> { }, error -> { }, "test");
        return request.parseNetworkResponse(new NetworkResponse(200, json.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json; charset=utf-8"), false));
    }

    @Test
    public void integersMayComeAsNumericOrEmptyStrings() {
        // "12" is read as 12, and an empty "orden" becomes 0.
        Category category = parse("{\"cat_id\":7,\"cat_name\":\"Águilas\",\"total\":\"12\",\"orden\":\"\"}").result;
        assertEquals("Águilas", category.name);
        assertEquals(12, category.total);
        assertEquals(0, category.order);

        // Non-numeric text comes back as a Response carrying a ParseError instead of an exception.
        Response<Category> bad = parse("{\"cat_id\":7,\"total\":\"doce\"}");
        assertTrue(bad.error instanceof ParseError);
    }
}
