/*
 * Parses a JSON array from an InputStream source and maps each element to T with an ObjectMapper.
 * read() parses the whole array and resets the cursor, and hasNext and next then walk it by index.
 * read must therefore run before iteration, which AbstractIterableDataReader's iterator
 * guarantees.
 */
package com.gluonhq.charm.connect.data.reader;

import com.gluonhq.charm.connect.data.source.DataSource;
import com.gluonhq.impl.charm.connect.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;

public class JsonArrayDataReader<T> extends AbstractIterableDataReader<InputStream, JsonArray, T> {

    private static final Logger LOG = Logger.getLogger(JsonArrayDataReader.class.getName());
    private static final JsonReaderFactory readerFactory = Json.createReaderFactory(null);

    private final DataSource<InputStream> dataSource;
    private final ObjectMapper<T> objectMapper;
    /**
     * Set by read; index and size always come from the same read call, and before any read size is
     * 0, so hasNext reports no elements.
     */
    private JsonArray jsonArray;
    private int index = 0;
    private int size = 0;

    public JsonArrayDataReader(DataSource<InputStream> dataSource, Class<T> clazz) {
        this.dataSource = dataSource;
        this.objectMapper = new ObjectMapper<>(clazz);
    }

    @Override
    public DataSource<InputStream> getDataSource() {
        return dataSource;
    }

    @Override
    public JsonArray read() {
        try (final JsonReader reader = readerFactory.createReader(getDataSource().getSource())) {
            this.jsonArray = reader.readArray();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Something went wrong while reading plain text from inputstream.", ex);
            // The IOException is logged and rethrown unchecked, so it can leave read, which
            // declares no checked exceptions.
            throw new UncheckedIOException(ex);
        }

        this.index = 0;
        this.size = jsonArray.size();

        return jsonArray;
    }

    @Override
    public T next() {
        // getValuesAs views the array as JsonObjects, so every element must be an object. index
        // selects one and advances: for a three-element array, successive calls return elements 0,
        // 1 and 2, and hasNext becomes false once index reaches 3.
        JsonObject jsonObject = jsonArray.getValuesAs(JsonObject.class).get(index++);
        return objectMapper.read(jsonObject);
    }

    @Override
    public boolean hasNext() {
        return index < size;
    }

}
