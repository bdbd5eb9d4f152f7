package com.gluonhq.charm.connect.service;

import com.gluonhq.charm.connect.Authentication;
import com.gluonhq.charm.connect.GluonClient;
import com.gluonhq.impl.charm.connect.CharmObservableListImpl;
import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;
import com.gluonhq.impl.charm.connect.StorageClient;

/**
 * Entry point for device and cloud storage. Every operation follows the same order. First it
 * rejects GLUONCLOUD when the client has no credentials. Then it builds the observable it returns.
 * Last it runs the client call, at once or after user authentication. The caller always gets the
 * observable back before any deferred call has run.
 */
public class StorageService extends CharmService {

    private final StorageClient client;
    /**
     * Defaults to PUBLIC, so calls run immediately unless authentication(USER) is set first.
     */
    private Authentication auth = Authentication.PUBLIC;
    private final AuthenticationService authenticationService;
    
    /**
     * Creates the StorageService instance
     *
     * @param gluonClient the client this service works with
     */
    public StorageService(GluonClient gluonClient) {
        super(gluonClient);
        // The authentication service comes from the client, so its state is shared with any other
        // service built on the same client.
        authenticationService = gluonClient.getAuthenticationService();
        client = new StorageClient(gluonClient);
    }

    /**
     * The mode is held on the instance and applies to every later call, not just the next one.
     * Calls already issued keep the mode they read. Returns this for chaining.
     */
    public StorageService authentication(Authentication authentication) {
        this.auth = authentication;
        return this;
    }

    /**
     * Tries to retrieve a list of <code>T</code> objects with a specified
     * <code>listIdentifier</code> from the device. Only the list write
     * synchronization flag will be active.
     *
     * @param <T> The kind of Objects in the List.
     * @param listIdentifier A String with the identifier to access this object
     * @param objectClass The class for the object to retrieve
     * @return An {@code CharmObservableList<T>} instance for the requested list
     */
    public <T> CharmObservableList<T> retrieveList(String listIdentifier, Class<T> objectClass) {
        // Device-only defaults: writes go through for the list, reads do not.
        return retrieveList(listIdentifier, objectClass, StorageWhere.DEVICE, SyncFlag.LIST_WRITE_THROUGH);
    }

    /**
     * Tries to retrieve a list of <code>T</code> objects with a specified
     * <code>listIdentifier</code> from the given storage location. Both the
     * list read and write synchronization flags will be active.
     *
     * @param <T> The kind of Objects in the List.
     * @param listIdentifier A String with the identifier to access this object
     * @param objectClass The class for the object to retrieve
     * @param storageWhere either {@code StorageWhere.DEVICE} or
     * {@code StorageWhere.GLUONCLOUD}
     * @return An {@code CharmObservableList<T>} instance for the requested list
     */
    public <T> CharmObservableList<T> retrieveList(String listIdentifier, Class<T> objectClass, StorageWhere storageWhere) {
        return retrieveList(listIdentifier, objectClass, storageWhere, SyncFlag.LIST_READ_THROUGH, SyncFlag.LIST_WRITE_THROUGH);
    }

    /**
     * Tries to retrieve a list of <code>T</code> objects with a specified
     * <code>listIdentifier</code> from the given storage location, using the
     * given synchronization flags. When user authentication is required, the
     * retrieval happens after authentication.
     *
     * @param <T> The kind of Objects in the List.
     * @param listIdentifier A String with the identifier to access this object
     * @param objectClass The class for the object to retrieve
     * @param storageWhere either {@code StorageWhere.DEVICE} or
     * {@code StorageWhere.GLUONCLOUD}
     * @param syncFlags a vararg array of
     * {@code com.gluonhq.charm.connect.service.SyncFlag} with the sync flags to use.
     * @return An {@code CharmObservableList<T>} instance for the requested list
     */
    public <T> CharmObservableList<T> retrieveList(String listIdentifier, Class<T> objectClass, StorageWhere storageWhere, SyncFlag... syncFlags) {
        // This check runs before any observable is built and before authentication is considered.
        // A missing-credentials cloud request therefore fails synchronously in both modes. DEVICE
        // needs no credentials.
        if (gluonClient.getCredentials() == null && storageWhere == StorageWhere.GLUONCLOUD) {
            throw new IllegalArgumentException("No GluonCredentials specified when building GluonClient: StorageWhere.GLUONCLOUD is not available.");
        }

        // The list is created up front so it can be returned while the retrieval may still wait on
        // authentication; the client fills it later.
        CharmObservableListImpl<T> answer = new CharmObservableListImpl<>(listIdentifier, objectClass, storageWhere, syncFlags);
        Runnable authenticationFunction = () -> {
            client.retrieveList(answer);
        };

        // Under USER the retrieval runs only when the authentication service invokes the runnable.
        // Until then the returned list is not populated by this call.
        if (auth == Authentication.USER) {
            authenticationService.authenticate(authenticationFunction);
        } else {
            authenticationFunction.run();
        }
        return answer;
    }

    /**
     * Stores an object <code>T</code> with a specified
     * <code>objectIdentifier</code> on the device, without synchronization
     * flags.
     *
     * @param <T> The type of the object.
     * @param objectIdentifier The identifier for retrieving the object
     * @param object The actual object
     * @return An {@code Observable<T>} instance for the requested object
     */
    public <T> CharmObservableObject<T> storeObject(String objectIdentifier, T object) {
        return storeObject(objectIdentifier, object, StorageWhere.DEVICE, new SyncFlag[0]);
    }

    /**
     * Stores an object <code>T</code> with a specified
     * <code>objectIdentifier</code> in the given storage location, without
     * synchronization flags.
     *
     * @param <T> The type of the object.
     * @param objectIdentifier The identifier for retrieving the object
     * @param object The actual object
     * @param storageWhere either {@code StorageWhere.DEVICE} or
     * {@code StorageWhere.GLUONCLOUD}
     * @return An {@code Observable<T>} instance for the requested object
     */
    public <T> CharmObservableObject<T> storeObject(String objectIdentifier, T object, StorageWhere storageWhere) {
        // The explicit empty array is needed. Without it, overload resolution picks this same
        // three-argument method, because non-varargs candidates win, and it recurses forever.
        return storeObject(objectIdentifier, object, storageWhere, new SyncFlag[0]);
    }

    /**
     * Stores an object <code>T</code> with a specified
     * <code>objectIdentifier</code> in the given storage location, using the
     * given synchronization flags.
     *
     * @param <T> The type of the object.
     * @param objectIdentifier The identifier for retrieving the object
     * @param object The actual object
     * @param storageWhere either {@code StorageWhere.DEVICE} or
     * {@code StorageWhere.GLUONCLOUD}
     * @param syncFlags a vararg array of
     * {@code com.gluonhq.charm.connect.service.SyncFlag} with the sync flags to use.
     * @return An {@code Observable<T>} instance for the requested object
     */
    public <T> CharmObservableObject<T> storeObject(String objectIdentifier, T object, StorageWhere storageWhere, SyncFlag... syncFlags) {
        if (gluonClient.getCredentials() == null && storageWhere == StorageWhere.GLUONCLOUD) {
            throw new IllegalArgumentException("No GluonCredentials specified when building GluonClient: StorageWhere.GLUONCLOUD is not available.");
        }

        // The class is the runtime class of object, which may be a subtype of T. A null object
        // throws NullPointerException here, after the credentials check.
        CharmObservableObjectImpl<T> answer = new CharmObservableObjectImpl<>(objectIdentifier, (Class<T>) object.getClass(), storageWhere, syncFlags);
        Runnable authenticationFunction = () -> {
            // The lambda holds the same object reference. Under USER authentication, changes made
            // to object before authentication completes reach the client.
            client.storeObject(answer, object);
        };

        if (auth == Authentication.USER) {
            authenticationService.authenticate(authenticationFunction);
        } else {
            authenticationFunction.run();
        }
        return answer;
    }

    /**
     * Tries to retrieve an object <code>T</code> with a specified
     * <code>objectIdentifier</code> from the device, without synchronization
     * flags.
     *
     * @param <T> The kind of Objects in the List.
     * @param objectIdentifier A String with the identifier to access this
     * object.
     * @param objectClass The class for the object to retrieve
     * @return An {@code Observable<T>} instance for the requested object
     */
    public <T> CharmObservableObject<T> retrieveObject(String objectIdentifier, Class<T> objectClass) {
        return retrieveObject(objectIdentifier, objectClass, StorageWhere.DEVICE, new SyncFlag[0]);
    }

    /**
     * Tries to retrieve an object <code>T</code> with a specified
     * <code>objectIdentifier</code> from the given storage location, without
     * synchronization flags.
     *
     * @param <T> The kind of Objects in the List.
     * @param objectIdentifier A String with the identifier to access this
     * object.
     * @param objectClass The class for the object to retrieve
     * @param storageWhere either {@code StorageWhere.DEVICE} or
     * {@code StorageWhere.GLUONCLOUD}
     * @return An {@code Observable<T>} instance for the requested object
     */
    public <T> CharmObservableObject<T> retrieveObject(String objectIdentifier, Class<T> objectClass, StorageWhere storageWhere) {
        // The empty array forces the varargs overload, since a bare three-argument call would
        // resolve back to this method.
        return retrieveObject(objectIdentifier, objectClass, storageWhere, new SyncFlag[0]);
    }

    /**
     * Tries to retrieve an object <code>T</code> with a specified
     * <code>objectIdentifier</code> from the given storage location, using the
     * given synchronization flags.
     *
     * @param <T> The kind of Objects in the List.
     * @param objectIdentifier A String with the identifier to access this
     * object.
     * @param objectClass The class for the object to retrieve
     * @param storageWhere either {@code StorageWhere.DEVICE} or
     * {@code StorageWhere.GLUONCLOUD}
     * @param syncFlags a vararg array of
     * {@code com.gluonhq.charm.connect.service.SyncFlag} with the sync flags to use.
     * @return An {@code Observable<T>} instance for the requested object
     */
    public <T> CharmObservableObject<T> retrieveObject(String objectIdentifier, Class<T> objectClass, StorageWhere storageWhere, SyncFlag... syncFlags) {
        if (gluonClient.getCredentials() == null && storageWhere == StorageWhere.GLUONCLOUD) {
            throw new IllegalArgumentException("No GluonCredentials specified when building GluonClient: StorageWhere.GLUONCLOUD is not available.");
        }

        CharmObservableObjectImpl<T> answer = new CharmObservableObjectImpl<>(objectIdentifier, objectClass, storageWhere, syncFlags);
        Runnable authenticationFunction = () -> {
            client.retrieveObject(answer);
        };

        if (auth == Authentication.USER) {
            authenticationService.authenticate(authenticationFunction);
        } else {
            authenticationFunction.run();
        }
        return answer;
    }

    /**
     * Tries to delete an object <code>T</code> with a specified
     * <code>objectIdentifier</code> from the device.
     *
     * @param objectIdentifier The identifier of the object to delete
     * @return An {@code Observable<T>} instance for the requested object
     */
    public <T> CharmObservableObject<T>  deleteObject(String objectIdentifier) {
        return deleteObject(objectIdentifier, StorageWhere.DEVICE);
    }

    /**
     * Tries to delete an object <code>T</code> with a specified
     * <code>objectIdentifier</code> from the given storage location.
     *
     * @param objectIdentifier The identifier of the object to delete
     * @param storageWhere either {@code StorageWhere.DEVICE} or
     * {@code StorageWhere.GLUONCLOUD}
     * @return An {@code Observable<T>} instance for the requested object
     */
    public <T> CharmObservableObject<T> deleteObject(String objectIdentifier, StorageWhere storageWhere) {
        if (gluonClient.getCredentials() == null && storageWhere == StorageWhere.GLUONCLOUD) {
            throw new IllegalArgumentException("No GluonCredentials specified when building GluonClient: StorageWhere.GLUONCLOUD is not available.");
        }

        // No class or sync flags are given for a delete; T is whatever the caller's assignment
        // infers.
        CharmObservableObjectImpl<T> answer = new CharmObservableObjectImpl<>(objectIdentifier, storageWhere);
        Runnable authenticationFunction = () -> {
            client.deleteObject(answer);
        };

        if (auth == Authentication.USER) {
            authenticationService.authenticate(authenticationFunction);
        } else {
            authenticationFunction.run();
        }
        return answer;
    }

    /**
     * Issues a delete call for a CharmObservableObject no longer being used.
     *
     * @param observable the {@link CharmObservableObject} to be deleted.
     */
    public <T> void deleteObject(CharmObservableObject<T> observable) {
        // A null observable throws NullPointerException here.
        if (gluonClient.getCredentials() == null && observable.getStorageWhere() == StorageWhere.GLUONCLOUD) {
            throw new IllegalArgumentException("No GluonCredentials specified when building GluonClient: StorageWhere.GLUONCLOUD is not available.");
        }

        Runnable authenticationFunction = () -> {
            // Only observables of the implementation class created by this service can be passed.
            // Any other CharmObservableObject throws ClassCastException when the runnable runs,
            // which under USER is inside the authentication callback.
            client.deleteObject((CharmObservableObjectImpl<T>) observable);
        };

        if (auth == Authentication.USER) {
            authenticationService.authenticate(authenticationFunction);
        } else {
            authenticationFunction.run();
        }
    }

}
