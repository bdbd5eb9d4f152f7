package com.gluonhq.charm.connect.data.reader;

import com.gluonhq.charm.connect.data.source.DataSource;

/**
 * S is the source type, T the result of one read. DataProvider calls read away from the caller's
 * thread, so it may block.
 */
public interface DataReader<S, T> {

    /**
     * Get the data source of the DataReader.
     *
     * @return the data source
     */
    public DataSource<S> getDataSource();

    /**
     * Execute the reading process and return the mapped object.
     *
     * @return reference to the mapped object.
     */
    public T read();
}
