package com.landatia.library.http;

import java.util.List;
import java.util.Map;

/**
 *
 * @param <K> the key type
 * @param <V> the value element type
 */

interface MultiValueMap<K, V> extends Map<K, List<V>> {

    /**
     * Return the first value for the given key.
     *
     * @param key the key
     * @return the first value for the specified key, or <code>null</code>
     */
    V getFirst(K key);

    /**
     * Add the given value to the list of values for the given key.
     *
     * @param key   the key
     * @param value the value to be added
     */
    void add(K key, V value);

    /**
     * Set the given single value under the given key.
     *
     * @param key   the key
     * @param value the value to set
     */
    void set(K key, V value);

    /**
     * Set the given values under.
     *
     * @param values the values.
     */
    void setAll(Map<K, V> values);

    /**
     * Return a {@link Map} with the first values contained in this {@link Map}.
     */
    Map<K, V> toSingleValueMap();

}
