package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Page and filter of the seal library table query: the seal name is matched anywhere in the name.
 */
@Getter
@Setter
@ToString
public class ReportSealLibraryQueryCondition {

    /**
     * 当前页
     */
    private long current = 1;

    /**
     * 每页条数
     */
    private long size = 10;

    /**
     * 印章名称（全模糊）
     */
    private String reportSealLibrarYsealNameFullLike;
}
