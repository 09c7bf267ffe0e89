/*
 * Carries one page of programme rows back to the caller. Lombok adds the accessors, and count is a
 * Long total kept apart from the size of data.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.vo;

import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * One page of seal programmes: the rows, the count of all matching rows, and the return code.
 */
@Getter
@Setter
public class ReportSealProgrammePageVO {

    private String code;

    private Long count;

    private List<ReportSealProgramme> data;
}
