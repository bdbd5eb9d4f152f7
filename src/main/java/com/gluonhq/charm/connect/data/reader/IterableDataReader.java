/*
 * A DataReader whose result can also be walked one element at a time.
 */
package com.gluonhq.charm.connect.data.reader;

public interface IterableDataReader<S, T, E> extends DataReader<S, T>, Iterable<E> {
    public E next();

    public boolean hasNext();
}
