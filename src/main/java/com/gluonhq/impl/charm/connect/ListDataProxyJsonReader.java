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

            if (!jsonStructure.getValueType().equals(JsonValue.ValueType.OBJECT)) {
                return null;
            }

            JsonObject readObject = (JsonObject) jsonStructure;

            JsonArray payloadArray = readObject.getJsonArray("payload");
            ObservableList<U> payloadList = FXCollections.observableArrayList();

            ObservableList<ListDataSkel<U>> rawList = FXCollections.observableArrayList();


            answer.setPayload(payloadList);
            answer.setRawList(rawList);
            for (JsonValue jsonValue : payloadArray) {
                JsonObject payloadObject = (JsonObject)jsonValue;
                ListDataSkel<U> proxy = new ListDataSkel<U>(list);
                proxy.setUid(payloadObject.getString("uid"));
                proxy.setPayload(payloadObject.getString("payload"));

                try {
                    U pl = getMetadata().deserialize(proxy.getPayload());
                    proxy.setObject(pl);
                    payloadList.add(pl);
                    rawList.add(proxy);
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
