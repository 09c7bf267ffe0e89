/*
 * Stand-in for the host platform (com.garnedor.hussar): SKELETON.
 */
package com.garnedor.hussar.general.dict.model;

public class DicSingle {
}
