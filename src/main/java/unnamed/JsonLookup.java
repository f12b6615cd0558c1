/*
 * Looks up string values of a JSON object by key.
 */
package unnamed;

import org.json.JSONObject;

/** Reads a key of a link's JSON body; an empty value counts as missing. */
public final class JsonLookup implements UnaryFunction {
    public final JSONObject data;
    public final int kind;

    public JsonLookup(JSONObject data, int kind) {
        this.data = data;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object key) {
        // optString turns a missing key into an empty string and other values into their text. key
        // must be a String.
        String value = data.optString((String) key);
        return value.isEmpty() ? null : value;
    }
}
