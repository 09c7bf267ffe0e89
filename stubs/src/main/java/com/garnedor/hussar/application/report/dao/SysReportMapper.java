/*
 * Part of the host platform stand-in (com.garnedor.hussar): the mapper of the report table
 * SYS_REPORT (MyBatis-Plus).
 */
package com.garnedor.hussar.application.report.dao;

import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

public interface SysReportMapper extends HussarMapper<SysReport> {
}
