/*
 * Collection helpers driven by a callback object: groupBy buckets items into per-key lists in
 * iteration order, filter keeps the items the predicate accepts, and map transforms each item.
 * Each builds a new HashMap or ArrayList and leaves the input collection untouched.
 */
package com.zenlano.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Functional {


    /**
     * Keys are matched through HashMap's equals and hashCode, and a null key forms its own group.
     */
    public static <K, T> Map<K, List<T>> groupBy(Collection<T> items, Function<T, K> getKey) {
        Map<K, List<T>> result = new HashMap<K, List<T>>();

        for (T item : items) {
            K key = getKey.apply(item);
            if (result.containsKey(key))
                result.get(key).add(item);
            else {
                List<T> keyMap = new ArrayList<T>();
                keyMap.add(item);
                result.put(key, keyMap);
            }
        }

        return result;
    }

    public static <T> Collection<T> filter(Collection<T> items, Function<T, Boolean> criteria) {
        List<T> result = new ArrayList<T>();
        for (T item : items) {
            // A null Boolean from criteria throws on unboxing.
            if (criteria.apply(item))
                result.add(item);
        }
        return result;
    }

    public static <IN, OUT> Collection<OUT> map(Collection<IN> items, Function<IN, OUT> mapFn) {
        List<OUT> result = new ArrayList<OUT>();
        for (IN item : items)
            result.add(mapFn.apply(item));
        return result;
    }

    public static abstract class Function<IN, OUT> {
        public abstract OUT apply(IN item);
    }

}
