/*
 * Turns a JSON list response into a ListDataProxy whose two lists are filled in parallel, so the
 * object and skeleton at each index belong together. The list passed to the constructor supplies
 * the metadata for deserializing and becomes the owner of every skeleton.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.data.source.DataSource;

import java.io.InputStream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonStructure;
import javax.json.JsonValue;

public class ListDataProxyJsonReader<U> extends DataProxyJsonReader<U, ListDataProxy<U>> {

    private CharmObservableListImpl<U> list;

    public ListDataProxyJsonReader(DataSource<InputStream> dataSource, CharmObservableListImpl<U> list) {
        super(dataSource, list.getMetadata());

        this.list = list;
    }

    @Override
    public ListDataProxy<U> convert(JsonStructure jsonStructure) {

        try {

            ListDataProxy<U> answer = new ListDataProxy<>();

            // A top-level array or other non-object gives null rather than an exception.
            if (!jsonStructure.getValueType().equals(JsonValue.ValueType.OBJECT)) {
                return null;
            }

            JsonObject readObject = (JsonObject) jsonStructure;

            // Expects a "payload" array of objects, each holding "uid" and "payload" strings; if
            // the array is missing, the outer catch returns null.
            JsonArray payloadArray = readObject.getJsonArray("payload");
            ObservableList<U> payloadList = FXCollections.observableArrayList();

            ObservableList<ListDataSkel<U>> rawList = FXCollections.observableArrayList();


            answer.setPayload(payloadList);
            answer.setRawList(rawList);
            for (JsonValue jsonValue : payloadArray) {
                JsonObject payloadObject = (JsonObject)jsonValue;
                ListDataSkel<U> dataSkel = new ListDataSkel<U>(list);
                dataSkel.setUid(payloadObject.getString("uid"));
                dataSkel.setPayload(payloadObject.getString("payload"));

                // An item that fails to deserialize is skipped in both lists, so they stay the
                // same length and aligned.
                try {
                    U object = getMetadata().deserialize(dataSkel.getPayload());
                    dataSkel.setObject(object);
                    payloadList.add(object);
                    rawList.add(dataSkel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return answer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
