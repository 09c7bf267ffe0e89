/*
 * Plain carrier for one page of seal rows. Lombok adds the getters and setters, and no field has a
 * default, so each starts null.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.vo;

import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * One page of the seal library: the rows, the count of all matching rows, and the return code.
 */
@Getter
@Setter
public class ReportSealLibraryPageVO {

    private String code;

    private Long count;

    private List<ReportSealLibrary> data;
}
