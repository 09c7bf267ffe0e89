/*
 * Builds a read-only view of one stamp record: the constructor copies every column value from a
 * ReportSealProgrammeStampRecord and attaches the ReportSealLibrary entry passed alongside it as
 * sealInfo. Apart from sealInfo, the fields match the record's columns one for one, so a column
 * added to the record needs a field and a copy line here too.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto;

import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgrammeStampRecord;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReportSealProgrammeStampRecordInfo implements BaseEntity {


    /**
     * id
     */
    private Long id;

    /**
     * 盖章方案
     */
    private Long sealProgrammeId;

    /**
     * 印章id
     */
    private Long sealId;

    /**
     * 盖章X坐标
     */
    private Double sealPosX;

    /**
     * 盖章Y坐标
     */
    private Double sealPosY;

    /**
     * 每页都盖章
     */
    private String sealIsPerPage;

    /**
     * 指定盖章的页码,逗号隔开
     */
    private String sealPageNum;

    /**
     * 指定跳过盖章的页码,逗号隔开
     */
    private String sealSkipPageNum;

    /**
     * 印章信息
     */
    private ReportSealLibrary sealInfo;

    /**
     * The record must be non-null, since its getters are called straight away. The library
     * argument is stored as given, including null. This is the class's only declared constructor,
     * so Java adds no no-argument one.
     */
    public ReportSealProgrammeStampRecordInfo(ReportSealProgrammeStampRecord reportSealProgrammeStampRecord, ReportSealLibrary reportSealLibrary) {
        this.id = reportSealProgrammeStampRecord.getId();
        this.sealProgrammeId = reportSealProgrammeStampRecord.getSealProgrammeId();
        this.sealId = reportSealProgrammeStampRecord.getSealId();
        this.sealPosX = reportSealProgrammeStampRecord.getSealPosX();
        this.sealPosY = reportSealProgrammeStampRecord.getSealPosY();
        this.sealIsPerPage = reportSealProgrammeStampRecord.getSealIsPerPage();
        // The page lists stay as the raw comma-separated text from the record and are not parsed
        // or checked here.
        this.sealPageNum = reportSealProgrammeStampRecord.getSealPageNum();
        this.sealSkipPageNum = reportSealProgrammeStampRecord.getSealSkipPageNum();
        // Nothing here compares the library entry's id with sealId, so the caller must pass the
        // seal that sealId points to.
        this.sealInfo = reportSealLibrary;
    }
}
