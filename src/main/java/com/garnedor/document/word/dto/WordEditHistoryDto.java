/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.garnedor.document.word.dto;

public class WordEditHistoryDto {
}
