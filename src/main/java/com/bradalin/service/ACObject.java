/*
 * Stores values in a LinkedHashMap, so getKeys yields keys in first-insertion order, and
 * ACObjectMarshaller keeps that order when writing JSON.
 */
package com.bradalin.service;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Key/value bag; values are String, numbers, Boolean, nested ACObject or List. */
public class ACObject {
    private final Map<String, Object> data = new LinkedHashMap<>();

    public ACObject put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        // Any value is turned into text with toString, so the number 5 gives "5".
        return v == null ? null : v.toString();
    }

    public long getLong(String key) {
        Object v = data.get(key);
        // A missing key gives 0; a value that is not a Number throws ClassCastException.
        return v == null ? 0 : ((Number) v).longValue();
    }

    public int getInt(String key) {
        // Narrows by cast, keeping the low 32 bits, so 4294967297 gives 1.
        return (int) getLong(key);
    }

    public Set<String> getKeys() {
        return data.keySet();
    }
}
