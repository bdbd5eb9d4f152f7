package com.gluonhq.charm.connect.data;

import com.gluonhq.charm.connect.data.reader.DataReader;
import com.gluonhq.charm.connect.data.reader.IterableDataReader;
import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableList;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.BaseCharmObservableList;
import com.gluonhq.impl.charm.connect.BaseCharmObservableObject;

import java.util.UUID;

/**
 * Starts each read on its own daemon thread and returns the observable at once; the caller learns
 * the outcome only through its state.
 */
public class DataProvider<T> {

    /**
     * Gives back a CharmObservableObject<T> which will be filled when T is provided by the DataReader.
     *
     * @param dataReader The DataReader implementation to use.
     * @param <S> Type of accepted data source.
     * @return CharmObservableObject<T>
     */
    public <S> CharmObservableObject<T> readObject(DataReader<S, T> dataReader) {
        final BaseCharmObservableObject<T> observable = new BaseCharmObservableObject<>(UUID.randomUUID().toString(), null);
        final Thread thread = new Thread(() -> {
            try {
                // Any exception, including the unchecked I/O ones the readers throw, ends in the
                // catch and turns into FAILED.
                final T t = dataReader.read();
                observable.runLater(() -> {
                    // The value is set before SUCCEEDED, so a listener on the state already sees
                    // the result; both steps run in one runLater.
                    observable.set(t);
                    observable.setState(CharmObservable.State.SUCCEEDED);
                });
            } catch (Exception e) {
                observable.runLater(() -> {
                    observable.setException(e);
                    observable.setState(CharmObservable.State.FAILED);
                });
            }
        }, "StorageClient.retrieve." + observable.getIdentifier());
        // Daemon, so a pending read does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();

        return observable;
    }

    /**
     * Gives back a CharmObservableList<T> which will contain any amount of T (this can be zero in case there is no
     * data).
     *
     * @param iterableDataReader The IterableDataReader implementation to use.
     * @param <S> Type of accepted data source.
     * @return CharmObservableList<T>
     */
    public <S, R> CharmObservableList<T> readList(IterableDataReader<S, R, T> iterableDataReader) {
        final BaseCharmObservableList<T> observable = new BaseCharmObservableList<>(UUID.randomUUID().toString(), null);
        final Thread thread = new Thread(() -> {
            try {
                // Iterating calls read on the reader first. An empty source adds nothing and still
                // ends SUCCEEDED.
                for (T t : iterableDataReader) {
                    observable.add(t);
                }

                observable.runLater(() -> {
                    // Reached only after every element was added; on failure, elements already
                    // added stay in the list.
                    observable.setState(CharmObservable.State.SUCCEEDED);
                });
            } catch (Exception e) {
                observable.runLater(() -> {
                    observable.setException(e);
                    observable.setState(CharmObservable.State.FAILED);
                });
            }
        }, "StorageClient.retrieve." + observable.getIdentifier());
        thread.setDaemon(true);
        thread.start();

        return observable;
    }
}
