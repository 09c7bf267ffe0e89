package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dao.ReportSealProgrammeStampRecordMapper;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgrammeStampRecord;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.ReportSealProgrammeStampRecordService;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 *
 *  服务实现类
 *
 * 
 */
@Lazy(false)
@Service
@HussarTokenDs
public class ReportSealProgrammeStampRecordServiceImpl extends ServiceImpl<ReportSealProgrammeStampRecordMapper, ReportSealProgrammeStampRecord> implements ReportSealProgrammeStampRecordService {

}
