/*
 * Flattens a ReportSealProgramme into a transfer object and attaches its stamp records, so a
 * programme and everything placed on it travel as one value. Only the constructor fills it, and
 * the entity's creator and updater columns are not carried over.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * A programme with its stamp records, each joined with its seal, in the shape the programme is
 * saved in (stampRecord).
 */
@Getter
@Setter
@ToString
public class ReportSealProgrammeInfo implements BaseEntity {

    private Long id;

    private String programmeName;

    private String programmeNo;

    private String pageSize;

    private String pageOrientation;

    private String pdfId;

    private String pdfName;

    private String pdfPath;

    private String isCrossSeal;

    private Long crossSealId;

    /**
     * Copied as is, so it may be null when the programme has no cross-page seal.
     */
    private Double crossSealPosY;

    private String param1;

    private String param2;

    private String param3;

    private String param4;

    private String param5;

    /**
     * 盖章记录
     */
    private List<ReportSealProgrammeStampRecordInfo> stampRecord;

    /**
     * Copies each programme column one by one and keeps the given stampRecord list itself, not a
     * copy, so later changes to that list show here. A null programme throws NullPointerException
     * at the first getter. Declaring this constructor removes Java's default one, so the class has
     * no no-argument constructor.
     */
    public ReportSealProgrammeInfo(ReportSealProgramme reportSealProgramme, List<ReportSealProgrammeStampRecordInfo> stampRecord) {
        this.id = reportSealProgramme.getId();
        this.programmeName = reportSealProgramme.getProgrammeName();
        this.programmeNo = reportSealProgramme.getProgrammeNo();
        this.pageSize = reportSealProgramme.getPageSize();
        this.pageOrientation = reportSealProgramme.getPageOrientation();
        this.pdfId = reportSealProgramme.getPdfId();
        this.pdfName = reportSealProgramme.getPdfName();
        this.pdfPath = reportSealProgramme.getPdfPath();
        this.isCrossSeal = reportSealProgramme.getIsCrossSeal();
        this.crossSealId = reportSealProgramme.getCrossSealId();
        this.crossSealPosY = reportSealProgramme.getCrossSealPosY();
        this.param1 = reportSealProgramme.getParam1();
        this.param2 = reportSealProgramme.getParam2();
        this.param3 = reportSealProgramme.getParam3();
        this.param4 = reportSealProgramme.getParam4();
        this.param5 = reportSealProgramme.getParam5();
        this.stampRecord = stampRecord;
    }
}
