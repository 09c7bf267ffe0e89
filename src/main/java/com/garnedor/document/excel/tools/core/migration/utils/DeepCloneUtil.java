/*
 * Makes an independent copy of a Serializable object graph by writing it to an in-memory byte
 * array with Java serialization and reading it back. CellStyleUtil uses it so a style stored in
 * the shared style table stays separate from the caller's object. Any IOException or
 * ClassNotFoundException is swallowed and reported as null, so callers cannot tell a failed clone
 * from a null input.
 */
package com.garnedor.document.excel.tools.core.migration.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DeepCloneUtil {
    /**
     * 深度克隆工具类 (使用序列化方式)
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepClone(T original) {
        // A null input returns null without serializing anything.
        if (original == null) {
            return null;
        }

        // Both streams are closed automatically when the try block ends, whether or not an
        // exception was thrown.
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {

            objectOutputStream.writeObject(original);
            // Flushing pushes any data still buffered in ObjectOutputStream into the byte array
            // before toByteArray reads it. Without it, the copy could be truncated.
            objectOutputStream.flush();

            try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                 ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream)) {

                // The unchecked cast is sound because the bytes were just written from an object
                // of type T. Fields marked transient come back with default values.
                return (T) objectInputStream.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // 克隆失败时返回null
            return null;
        }
    }
}
