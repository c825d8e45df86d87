/*
 * Converts objects to and from byte arrays with Java object serialization over in-memory streams.
 * Both conversions log failures through APILogger and return null instead of throwing. Both close
 * the object stream before the underlying byte-array stream, using the two quiet close helpers.
 */
package com.dradenix.api.util;

import com.dradenix.api.log.APILogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class DataUtil {

    /**
     * Skips a null stream, and logs a failed close instead of rethrowing it, so the finally blocks
     * can call it without hiding the method's result.
     */
    private static void closeInputStream(InputStream inputStream) {
        if(inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            APILogger.error("DataUtil", "IOException", e);
        }
    }

    private static void closeOutputStream(OutputStream outputStream) {
        if(outputStream == null) {
            return;
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            APILogger.error("DataUtil", "IOException", e);
        }
    }

    /**
     * Returns null for a null object and when writing fails. For example, a field holding a class
     * that is not Serializable raises NotSerializableException, which is an IOException.
     */
    public static byte[] serialize(Object object) {
        if(object == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = null;
        ObjectOutputStream oos = null;
        byte[] rtn = null;
        try {
            outputStream = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(outputStream);
            oos.writeObject(object);
            // The flush must come before toByteArray so that bytes still buffered in the
            // ObjectOutputStream reach the byte array.
            oos.flush();
            rtn = outputStream.toByteArray();
        } catch (IOException e) {
            APILogger.error("DataUtil", "IOException", e);
        } finally {
            closeOutputStream(oos);
            closeOutputStream(outputStream);
        }
        return rtn;
    }

    /**
     * A null or empty array yields null without opening a stream, because ObjectInputStream would
     * fail while reading the stream header.
     */
    public static Object deserialize(byte[] bytes) {
        if(bytes == null || bytes.length <= 0) {
            return null;
        }
        ByteArrayInputStream inputStream = null;
        ObjectInputStream ois = null;
        Object rtn = null;
        try {
            inputStream = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(inputStream);
            // Corrupt bytes give an IOException, and an unknown class in the stream gives
            // ClassNotFoundException; both are logged and leave the result null.
            rtn = ois.readObject();
        } catch (IOException e) {
            APILogger.error("DataUtil", "IOException", e);
        } catch (ClassNotFoundException e) {
            APILogger.error("DataUtil", "ClassNotFoundException", e);
        } finally {
            closeInputStream(ois);
            closeInputStream(inputStream);
        }
        return rtn;
    }
}
