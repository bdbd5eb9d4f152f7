/*
 * Discards a response body unread: read() only closes the source stream and returns null. A
 * failure to obtain or close the stream is logged as a warning rather than thrown.
 */
package com.gluonhq.charm.connect.data.reader;

import com.gluonhq.charm.connect.data.source.DataSource;
import com.gluonhq.impl.charm.connect.NetworkLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VoidDataReader extends InputStreamDataReader<Void> {

    private static final Logger LOG = NetworkLogger.getLogger();

    public VoidDataReader(DataSource<InputStream> dataSource) {
        super(dataSource);
    }

    @Override
    public Void read() {
        try {
            // getSource's own IOException falls inside this try as well, so read never fails with
            // it.
            getDataSource().getSource().close();
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Failed to close input stream.", e);
        }

        return null;
    }
}
