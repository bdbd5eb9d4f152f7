package com.gluonhq.charm.connect.data.source;

import java.io.IOException;

/**
 * Interface that acts as a data container; it can hold e.g. an {@link java.io.InputStream}
 *
 * @param <T> the type of the data content
 */
public interface DataSource<T> {
    
    /**
     * Returns the actual object in the DataSource
     * 
     * @return the data content
     * @throws IOException if the content cannot be retrieved
     */
    T getSource() throws IOException;
    
}
