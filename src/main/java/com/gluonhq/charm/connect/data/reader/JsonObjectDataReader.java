/*
 * Reads a single JSON object from the DataSource's InputStream and maps it to T with an
 * ObjectMapper. When FINE logging is enabled, the stream is first drained into a string so its
 * contents can be logged, and parsing then runs on that copy. Otherwise the parser reads the
 * stream directly.
 */
package com.gluonhq.charm.connect.data.reader;

import com.gluonhq.charm.connect.data.source.DataSource;
import com.gluonhq.impl.charm.connect.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;

public class JsonObjectDataReader<T> extends InputStreamDataReader<T> {

    private static final Logger LOG = Logger.getLogger(JsonObjectDataReader.class.getName());
    private static final JsonReaderFactory readerFactory = Json.createReaderFactory(null);

    private final ObjectMapper<T> objectMapper;

    public JsonObjectDataReader(DataSource<InputStream> dataSource, Class<T> clazz) {
        super(dataSource);
        this.objectMapper = new ObjectMapper<>(clazz);
    }

    @Override
    public T read() {
        final InputStream source;
        try {
            // An IOException from obtaining the source is logged and rethrown as
            // UncheckedIOException; DataProvider's reader thread catches it as an ordinary
            // Exception and marks the observable FAILED.
            source = getDataSource().getSource();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Something went wrong while retrieving DataSource.", ex);
            throw new UncheckedIOException(ex);
        }

        final Reader sourceReader;
        if (LOG.isLoggable(Level.FINE)) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(source))) {
                final StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine strips line terminators and the lines are appended with nothing between
                // them, so both the logged text and the parsed text are this joined form.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                final String string = stringBuilder.toString();
                sourceReader = new StringReader(string);
                LOG.fine("Read JSON Object Data: " + string);
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, "Something went wrong while reading plain text from inputstream.", ex);
                throw new UncheckedIOException(ex);
            }
        } else {
            // Both branches decode the stream with the platform default charset, because no
            // charset is passed to InputStreamReader.
            sourceReader = new InputStreamReader(source);
        }

        // Closing the JsonReader also closes sourceReader, and with it the underlying stream on
        // the direct path.
        try (final JsonReader reader = readerFactory.createReader(sourceReader)) {
            final JsonObject jsonObject = reader.readObject();
            return objectMapper.read(jsonObject);
        }
    }
}
