/*
 * Converts between ACObject trees and fastjson values recursively. marshal walks ACObject and List
 * values into ordered JSON objects and arrays and then encodes them as bytes. unmarshal walks
 * parsed JSON back into ACObject and List. Any other value passes through unchanged in both
 * directions.
 */
package com.bradalin.cloudservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradalin.service.ACObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** ACObject <-> JSON (nested objects and lists included). */
public class ACObjectMarshaller {
    public static byte[] marshal(ACObject object) throws Exception {
        return JSON.toJSONBytes(toJson(object));
    }

    /** Puts every member of a JSON object into target; objects become ACObject, arrays List. */
    public static void unmarshal(ACObject target, JSONObject json) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            target.put(e.getKey(), fromJson(e.getValue()));
        }
    }

    private static Object toJson(Object v) {
        if (v instanceof ACObject) {
            // true keeps insertion order, so keys are written in the order the ACObject holds
            // them.
            JSONObject json = new JSONObject(true);
            for (String key : ((ACObject) v).getKeys()) {
                json.put(key, toJson(((ACObject) v).get(key)));
            }
            return json;
        }
        if (v instanceof List) {
            JSONArray array = new JSONArray();
            for (Object o : (List<?>) v) {
                array.add(toJson(o));
            }
            return array;
        }
        // Strings, numbers, Booleans and null are left for fastjson to encode as they are.
        return v;
    }

    private static Object fromJson(Object v) {
        if (v instanceof JSONObject) {
            ACObject object = new ACObject();
            // Nested objects recurse through unmarshal, so any depth is rebuilt.
            unmarshal(object, (JSONObject) v);
            return object;
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (Object o : (JSONArray) v) {
                list.add(fromJson(o));
            }
            return list;
        }
        return v;
    }
}
