/*
 * Stand-in for the host platform (com.garnedor.hussar): SKELETON.
 */
package com.garnedor.hussar.application.report.Dto;

public class ReportErrorDto {
}
