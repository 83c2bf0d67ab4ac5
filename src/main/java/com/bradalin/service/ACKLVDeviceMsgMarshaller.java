/*
 * Encodes an ACKLVObject as a flat run of key, length and value records, in ascending key order
 * because the object keeps its fields sorted.
 */
package com.bradalin.service;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Per field, in key order: key (2 bytes), value length (2 bytes), value (big-endian; strings UTF-8). */
public class ACKLVDeviceMsgMarshaller {
    public static byte[] marshal(ACKLVObject object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int key : object.getKeys()) {
            Object v = object.get(key);
            // Each value is first written to its own buffer, so its length is known before the
            // header is written.
            ByteArrayOutputStream vb = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(vb);
            // Sizes are 1 byte for Boolean and Byte, 2 for Short, 4 for Integer and Float and 8
            // for Long and Double; strings and byte arrays take their own length.
            if (v instanceof Boolean) d.writeBoolean((Boolean) v);
            else if (v instanceof Byte) d.writeByte((Byte) v);
            else if (v instanceof Short) d.writeShort((Short) v);
            else if (v instanceof Integer) d.writeInt((Integer) v);
            else if (v instanceof Long) d.writeLong((Long) v);
            else if (v instanceof Float) d.writeFloat((Float) v);
            else if (v instanceof Double) d.writeDouble((Double) v);
            else if (v instanceof String) d.write(((String) v).getBytes("UTF-8"));
            else if (v instanceof byte[]) d.write((byte[]) v);
            else throw new IOException("unsupported value for key " + key + ": " + v);
            // Checked after encoding because only then is the length known; one bad field aborts
            // the whole message. Key 3 with Integer 7 writes 00 03 00 04 00 00 00 07.
            if (key < 0 || key > 0xFFFF || vb.size() > 0xFFFF) throw new IOException("key or value too large: " + key);
            out.writeShort(key);
            out.writeShort(vb.size());
            vb.writeTo(out);
        }
        return bytes.toByteArray();
    }
}
