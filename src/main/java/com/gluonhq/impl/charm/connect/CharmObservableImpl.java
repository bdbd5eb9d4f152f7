/*
 * Common contract through which list and object observables expose the field metadata used to
 * track their values.
 */
package com.gluonhq.impl.charm.connect;

public interface CharmObservableImpl<T> {

    CharmConnectMetadata<T> getMetadata();

}
