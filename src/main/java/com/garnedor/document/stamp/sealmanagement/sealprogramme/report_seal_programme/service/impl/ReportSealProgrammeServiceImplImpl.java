/*
 * Overrides the service's delete so that it first removes the stamp records tied to each
 * programme, then runs the extension hook and deletes the programmes. @Primary makes this the bean
 * chosen when ReportSealProgrammeService is injected by type, and every query method is inherited
 * unchanged.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.impl;

import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dao.ReportSealProgrammeStampRecordMapper;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.ReportSealProgrammeExtendService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 *
 * 印章方案接口实现类 
 *
 * 
 */
@Lazy(false)
@Primary
@Service("edreport.sealmanagement.sealprogramme.report_seal_programme.ReportSealProgrammeServiceImplImpl")
public class ReportSealProgrammeServiceImplImpl extends ReportSealProgrammeServiceImpl {

    /**
     * Stamp-record mapper, used only by del to find and remove the records tied to each programme
     * id.
     */
    @Autowired
    private ReportSealProgrammeStampRecordMapper reportSealProgrammeStampRecordMapper;

    //扩展功能实现Service
    @Autowired(required = false)
    private ReportSealProgrammeExtendService reportSealProgrammeExtendService;

    /**
     * 删除
     *
     * @param list
     * @return
     */
    @Override
    @HussarTransactional
    public ApiResponse<Boolean> del(List<String> list) {
        try {
            // Each id must parse as a Long. A non-numeric id throws NumberFormatException, which
            // the catch turns into "删除失败" after any earlier ids' stamp records were deleted within
            // the same @HussarTransactional call.
            for (int i = 0; i < list.size(); i++) {
                String programmeId = list.get(i);
                List<Long> stampRecordIDList = reportSealProgrammeStampRecordMapper.selectStampRecordIdByProgrammeId(Long.parseLong(programmeId));
                // Skips deleteBatchIds when a programme has no stamp records, so it is never
                // called with an empty id list.
                if (stampRecordIDList.size() > 0){
                    reportSealProgrammeStampRecordMapper.deleteBatchIds(stampRecordIDList);
                }
            }
            // Uses this class's own extension field, which Spring injects separately from the
            // parent's private field of the same name.
            if(reportSealProgrammeExtendService!=null){
                reportSealProgrammeExtendService.batchDeleteExtend(list);
            }
            return ApiResponse.success(removeByIds(list));
        }catch (Exception e){
            //执行失败
            throw new HussarException("删除失败");
        }
    }

}
