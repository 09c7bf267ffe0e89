/*
 * Serializable one-method function that reads an Object value from a source of type T.
 */
package com.garnedor.document.word.util;

import java.io.Serializable;

@FunctionalInterface
public interface SFunction<T> extends Serializable {
    Object get(T source);
}
