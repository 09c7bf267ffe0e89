/*
 * Part of the host platform stand-in (com.garnedor.hussar): the mapper of the report snapshot table
 * SYS_REPORT_SNAPSHOT (MyBatis-Plus).
 */
package com.garnedor.hussar.application.reportsnapshot.dao;

import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

public interface SysReportSnapshotMapper extends HussarMapper<SysReportSnapshot> {
}
