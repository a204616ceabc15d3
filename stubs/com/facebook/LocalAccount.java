// Part of the Facebook sign-in stand-in (not an API of the real SDK): the one local account that
// the stand-in's login signs in as, and that its graph requests describe. Whoever runs the
// stand-in may give the account's details; by default it has only its id and names.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalAccount {

    public static final String ID = "100000000000001";

    private static JSONObject user;

    static {
        try {
            set(new JSONObject().put("name", "Test User").put("first_name", "Test").put("last_name", "User"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private LocalAccount() {
    }

    /**
     * Sets the account's details as the Graph's user node: name, first_name, last_name, email,
     * gender, birthday (MM/dd/yyyy), location {location {city, country_code}}; its id is ID.
     */
    public static void set(JSONObject details) throws JSONException {
        user = new JSONObject(details.toString()).put("id", ID);
    }

    /**
     * The account's fields among those asked for, in the Graph's field syntax
     * ({@code a,b{c,d{e}}}); fields the account lacks are left out.
     */
    static JSONObject toJson(String fields) throws JSONException {
        return select(user, fields == null ? "id,name" : fields);
    }

    private static JSONObject select(JSONObject node, String fields) throws JSONException {
        JSONObject json = new JSONObject();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            } else if (c == ',' && depth == 0) {
                String field = fields.substring(start, i);
                int brace = field.indexOf('{');
                String name = brace < 0 ? field : field.substring(0, brace);
                Object value = node.opt(name);
                if (brace >= 0 && value instanceof JSONObject) {
                    value = select((JSONObject) value, field.substring(brace + 1, field.length() - 1));
                }
                if (value != null) {
                    json.put(name, value);
                }
                start = i + 1;
            }
        }
        return json;
    }
}
