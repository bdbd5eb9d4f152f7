package com.gluonhq.charm.connect;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * A user known to the Gluon Cloud.
 */
public class User {

    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    /**
     * Reads a user from its JSON form, {@code {"key": ..., "name": ...}}.
     *
     * @param json the user as JSON
     * @return the user
     */
    public static User fromJson(JsonObject json) {
        User user = new User();
        // An absent field, or one that is not a string, reads as null rather than throwing.
        user.key = json.getString("key", null);
        user.name = json.getString("name", null);
        return user;
    }

    /**
     * Writes this user in the form that {@link #fromJson(JsonObject)} reads.
     *
     * @return the user as JSON
     */
    public JsonObject toJson() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        // Null fields are left out, so fromJson reads them back as null.
        if (key != null) {
            builder.add("key", key);
        }
        if (name != null) {
            builder.add("name", name);
        }
        return builder.build();
    }
}
