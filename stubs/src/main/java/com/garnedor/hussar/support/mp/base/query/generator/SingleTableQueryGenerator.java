/*
 * Stand-in for the host platform (com.garnedor.hussar): SKELETON.
 */
package com.garnedor.hussar.support.mp.base.query.generator;

public class SingleTableQueryGenerator {
}
