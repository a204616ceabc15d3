// Part of the Facebook sign-in stand-in (not an API of the real SDK): the one local account that
// the stand-in's login signs in as, and that its graph requests describe.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalAccount {

    public static final String ID = "100000000000001";
    public static final String FIRST_NAME = "Test";
    public static final String LAST_NAME = "User";

    private LocalAccount() {
    }

    /**
     * The account's fields among those asked for (a comma-separated list; unknown ones are left
     * out).
     */
    static JSONObject toJson(String fields) throws JSONException {
        JSONObject all = new JSONObject();
        all.put("id", ID);
        all.put("name", FIRST_NAME + " " + LAST_NAME);
        all.put("first_name", FIRST_NAME);
        all.put("last_name", LAST_NAME);
        JSONObject json = new JSONObject();
        for (String field : (fields == null ? "id,name" : fields).split(",")) {
            if (all.has(field)) {
                json.put(field, all.get(field));
            }
        }
        return json;
    }
}
