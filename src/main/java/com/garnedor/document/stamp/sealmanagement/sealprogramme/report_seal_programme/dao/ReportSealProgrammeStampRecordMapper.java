/*
 * Declares data access for stamp-record rows tied to a seal programme, on top of the platform's
 * HussarMapper base.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dao;

import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgrammeStampRecord;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>子表1 模型数据mapper接口</p>
 *
 */
@Mapper
@Repository("edreport.sealmanagement.sealprogramme.report_seal_programme.ReportSealProgrammeStampRecordMapper")
public interface ReportSealProgrammeStampRecordMapper extends HussarMapper<ReportSealProgrammeStampRecord> {
    /**
     * The single unannotated parameter lets the mapped SQL refer to it by any name.
     */
    List<ReportSealProgrammeStampRecord> selectByProgrammeId(Long programmeId);

    /**
     * Returns only the record ids for a programme id, not the full rows.
     */
    List<Long> selectStampRecordIdByProgrammeId(Long programmeId);
}
