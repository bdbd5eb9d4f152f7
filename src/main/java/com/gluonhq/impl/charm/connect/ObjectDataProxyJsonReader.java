/*
 * Turns a JSON response for a single object into an ObjectDataProxy holding the deserialized value
 * and its uid. Every failure returns null, and exceptions are also logged.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.data.source.DataSource;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonStructure;
import javax.json.JsonValue;

public class ObjectDataProxyJsonReader<U> extends DataProxyJsonReader<U, ObjectDataProxy<U>> {

    private static final Logger LOGGER = Logger.getLogger(ObjectDataProxyJsonReader.class.getName());

    public ObjectDataProxyJsonReader(DataSource<InputStream> dataSource, CharmConnectMetadata<U> metadata) {
        super(dataSource, metadata);
    }

    @Override
    public ObjectDataProxy<U> convert(JsonStructure jsonStructure) {
        // Declared outside the try so the catch can log whatever payload was read.
        JsonString payload = null;
        try {
            if (!jsonStructure.getValueType().equals(JsonValue.ValueType.OBJECT)) {
                return null;
            }

            JsonObject readObject = (JsonObject) jsonStructure;

            // A missing uid gives null without logging.
            if (!readObject.containsKey("uid")) {
                // invalid json
                return null;
            }

            String uid = readObject.getString("uid");

            // A missing "payload" key gives null here, so the next line throws and the catch logs
            // "null".
            payload = readObject.getJsonString("payload");

            U object = getMetadata().deserialize(payload.getString());
            ObjectDataProxy<U> objectDataProxy = new ObjectDataProxy<U>(object);
            objectDataProxy.setUid(uid);

            return objectDataProxy;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Invalid response or payload: " + payload, e);
        }
        return null;
    }
}
