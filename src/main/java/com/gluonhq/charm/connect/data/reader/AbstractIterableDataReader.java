/*
 * Adapts an IterableDataReader to Iterable by calling read() and then handing out an iterator that
 * delegates to the reader's own hasNext and next.
 */
package com.gluonhq.charm.connect.data.reader;

import java.util.Iterator;

public abstract class AbstractIterableDataReader<S, T, E> implements IterableDataReader<S, T, E> {

    @Override
    public Iterator<E> iterator() {
        // Each new iterator runs read() again, which in JsonArrayDataReader re-parses the source
        // and resets the cursor.
        read();
        return new Iterator<E>() {
            @Override
            public boolean hasNext() {
                return AbstractIterableDataReader.this.hasNext();
            }

            @Override
            public E next() {
                return AbstractIterableDataReader.this.next();
            }
        };
    }
}
