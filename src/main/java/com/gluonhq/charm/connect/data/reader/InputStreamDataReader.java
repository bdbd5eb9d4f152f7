/*
 * Base for readers whose source is an InputStream: it stores the DataSource passed to the
 * constructor and returns it, and subclasses supply read().
 */
package com.gluonhq.charm.connect.data.reader;

import com.gluonhq.charm.connect.data.source.DataSource;

import java.io.InputStream;

public abstract class InputStreamDataReader<T> implements DataReader<InputStream, T> {

    protected DataSource<InputStream> dataSource;

    public InputStreamDataReader(DataSource<InputStream> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DataSource<InputStream> getDataSource() {
        return dataSource;
    }
}
