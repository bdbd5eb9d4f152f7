/*
 * Reads a text InputStream line by line into one String, joining lines with "\n". Any
 * line-terminator style becomes "\n", and a final trailing terminator is dropped.
 */
package com.gluonhq.charm.connect.data.reader;

import com.gluonhq.charm.connect.data.source.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StringDataReader extends InputStreamDataReader<String> {

    private static final Logger LOG = Logger.getLogger(StringDataReader.class.getName());

    public StringDataReader(DataSource<InputStream> dataSource) {
        super(dataSource);
    }

    @Override
    public String read() {
        // Both resources close even when reading fails, and an IOException from opening or reading
        // is logged and rethrown as UncheckedIOException.
        try (
                final BufferedReader reader = new BufferedReader(new InputStreamReader(getDataSource().getSource()));
                final StringWriter writer = new StringWriter();
        ) {
            String line;
            // The separator starts empty so no newline comes before the first line: for input
            // "a\r\nb\n" the result is "a\nb".
            String separator = "";
            while ((line = reader.readLine()) != null) {
                writer.write(separator);
                writer.write(line);
                separator = "\n";
            }
           return writer.toString();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Something went wrong while reading plain text from inputstream.", ex);
            throw new UncheckedIOException(ex);
        }
    }
}
