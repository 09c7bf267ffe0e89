/*
 * Stand-in for the host platform's report snapshot service of the Excel report application
 * (com.garnedor.hussar): called members only; SysReportSnapShotServiceImpl keeps the snapshots in
 * the program's database.
 */
package com.garnedor.hussar.application.reportsnapshot.service;

import com.garnedor.hussar.application.report.Dto.SignatureDto;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapShotVo;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapshotSignatureVo;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;

import java.util.List;

public interface ISysReportSnapShotService {

    SysReportSnapshot getSysReportSnapshotById(Long snapshotId);

    Long addSnapshot(SnapShotVo snapShotVo);

    Long addSnapshotBase(SnapShotVo snapShotVo);

    Boolean editSnapshot(SysReportSnapshot sysReportSnapshot);

    boolean saveOrUpdate(SnapShotVo snapShotVo);

    boolean delSnapshot(List<Long> snapshotIds);

    SysReportSnapshot incrementGenerateExcelReport(SnapShotVo snapShotVo);

    /**
     * The signatures of the snapshot's workbook.
     */
    List<SignatureDto> getSignatureDtoBySnapshotId(Long snapshotId);

    /**
     * Sets whether each signature named in the map (by its id) takes effect.
     */
    Boolean reShowSignature(SnapshotSignatureVo snapshotSignatureVo, String exParam);
}
