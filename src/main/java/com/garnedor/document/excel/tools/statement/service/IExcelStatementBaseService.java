/*
 * Declares storage of Excel statements as SysReportSnapshot records. Adding from a SnapShotVo plus
 * XML data or copying returns a Long id, which lookup and rollback take back, and deletion accepts
 * several ids at once.
 */
package com.garnedor.document.excel.tools.statement.service;

import com.garnedor.hussar.application.reportsnapshot.Vo.SnapShotVo;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;

import java.util.List;

public interface IExcelStatementBaseService {

    boolean editExcelStatement(SysReportSnapshot sysReportSnapshot);

    Long addExcelStatement(SnapShotVo snapShotVo, String xmlData);

    Long copyExcelStatement(SnapShotVo snapShotVo);

    boolean rollbackPreCreatedExcelStatement(Long id);

    SysReportSnapshot getExcelStatementById(Long rep_snapshot_id);

    boolean delExcelStatement(List<Long> idList);
}
