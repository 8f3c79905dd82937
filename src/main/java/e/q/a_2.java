package e.q;

import java.util.LinkedHashMap;

/**
 * The parameters of one request, in the order they are added; HttpPostTask posts them as a form.
 */
public class a_2 extends LinkedHashMap<String, String> {

    public void a(String key, String value) {
        put(key, value);
    }
}
