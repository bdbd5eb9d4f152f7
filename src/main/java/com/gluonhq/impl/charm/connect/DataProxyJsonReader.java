/*
 * Abstract JSON data reader over an InputStream data source that also keeps the field metadata of
 * a type U, which subclasses reading values of type V can use.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.data.reader.JsonDataReader;
import com.gluonhq.charm.connect.data.source.DataSource;

import java.io.InputStream;

public abstract class DataProxyJsonReader<U, V> extends JsonDataReader<V> {

    private final CharmConnectMetadata<U> metadata;

    public DataProxyJsonReader(DataSource<InputStream> dataSource, CharmConnectMetadata<U> metadata) {
        super(dataSource);
        this.metadata = metadata;
    }

    public CharmConnectMetadata<U> getMetadata() {
        return metadata;
    }

}
