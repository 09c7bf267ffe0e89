/*
 * Stand-in for the host platform (com.garnedor.hussar): SKELETON.
 */
package com.garnedor.hussar.application.report.service.impl;

public class SysReportServiceImpl {
}
