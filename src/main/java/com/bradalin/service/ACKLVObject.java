/*
 * Stores numbered fields in a TreeMap, so getKeys runs in ascending key order and putting a key
 * again replaces its value; the key range is checked only by the marshaller.
 */
package com.bradalin.service;

import java.util.Set;
import java.util.TreeMap;

/** Device message content as numbered fields (key 0-65535). */
public class ACKLVObject {
    private final TreeMap<Integer, Object> values = new TreeMap<>();

    public ACKLVObject put(int key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(int key) {
        return values.get(key);
    }

    public Set<Integer> getKeys() {
        return values.keySet();
    }
}
