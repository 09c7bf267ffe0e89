package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgrammeStampRecord;

/**
 * 盖章方案子表 服务类
 *
 **/
public interface ReportSealProgrammeStampRecordService extends IService<ReportSealProgrammeStampRecord> {

}
