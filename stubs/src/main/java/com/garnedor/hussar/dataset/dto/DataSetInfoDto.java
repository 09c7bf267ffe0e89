/*
 * Stand-in for the host platform (com.garnedor.hussar): SKELETON.
 */
package com.garnedor.hussar.dataset.dto;

public class DataSetInfoDto {
}
