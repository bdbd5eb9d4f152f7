package com.gluonhq.charm.connect.data.reader;

import com.gluonhq.charm.connect.data.source.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.json.Json;
import javax.json.JsonReader;
import javax.json.JsonStructure;

/**
 * Reads a JSON structure from a data source and converts it into an object.
 *
 * @param <T> the type of the converted object
 */
public abstract class JsonDataReader<T> extends InputStreamDataReader<T> {

    public JsonDataReader(DataSource<InputStream> dataSource) {
        super(dataSource);
    }

    /**
     * Converts the JSON that was read into the object.
     *
     * @param jsonStructure the JSON read from the data source
     * @return the object
     */
    public abstract T convert(JsonStructure jsonStructure);

    @Override
    public T read() {
        // Closing the reader also closes the stream from the data source, once convert has run.
        try (JsonReader reader = Json.createReader(getDataSource().getSource())) {
            return convert(reader.read());
        } catch (IOException e) {
            // The data source's checked IOException is rethrown unchecked, so read() throws no
            // checked exception.
            throw new UncheckedIOException(e);
        }
    }
}
