/*
 * Deep-copies a Serializable object by writing it with Java serialization into an in-memory byte
 * array and reading it back.
 */
package com.garnedor.document.eln.back.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DeepCloneUtil {

    /**
     * 自定义的深拷贝方法 ，建议转为arrayList后复制并返回
     * @param obj 传入的对象或着集合
     * @return 返回克隆好的
     * @param <T> 泛型
     */
    @SuppressWarnings("unchecked")

    public static <T extends Serializable> T deepClone(T obj) {
        // Null input returns null without touching the streams.
        try {
            if (obj == null) {
                return null;
            }
            // 使用对象流深拷贝对象
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
                 ObjectOutputStream oos = new ObjectOutputStream(bos)) {
                oos.writeObject(obj);
                oos.flush();
                // Reading uses a snapshot of the bytes after flush, so the whole graph is
                // available.
                try (ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
                     ObjectInputStream ois = new ObjectInputStream(bis)) {
                    return (T) ois.readObject();
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            // Serialization or class-loading failures return null, so callers cannot tell them
            // from a null input.
            return null;
        }
    }

}
