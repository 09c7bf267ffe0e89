/*
 * Stand-in for the host platform (com.garnedor.hussar): SKELETON.
 */
package com.garnedor.hussar.application.reportsnapshot.service.impl;

public class SysReportSnapShotServiceImpl {
}
