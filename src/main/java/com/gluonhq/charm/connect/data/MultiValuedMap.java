/*
 * A HashMap holding a list of values per key: the first value for a key creates a LinkedList,
 * later ones are appended, and each put returns that list.
 */
package com.gluonhq.charm.connect.data;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultiValuedMap<K, V> extends HashMap<K, List<V>> {

    public List<V> optPut(K key, V value) {
        if (value != null) {
            return putSingle(key, value);
        }

        // A null value leaves the map unchanged and returns the key's current list, or null if it
        // has none.
        return super.get(key);
    }

    public List<V> putSingle(K key, V value) {
        List<V> list = super.get(key);
        if (list == null) {
            list = new LinkedList<>();
            super.put(key, list);
        }
        list.add(value);

        return list;
    }

    public void putMap(Map<K, V> map) {
        for (Entry<K, V> entry : map.entrySet()) {
            putSingle(entry.getKey(), entry.getValue());
        }
    }

}
