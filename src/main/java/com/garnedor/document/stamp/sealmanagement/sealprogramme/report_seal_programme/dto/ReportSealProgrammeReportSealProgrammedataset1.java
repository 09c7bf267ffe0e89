package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * Page, sort and filter of the seal programme table query: the programme name is matched anywhere
 * in the name.
 */
@Getter
@Setter
@ToString
public class ReportSealProgrammeReportSealProgrammedataset1 {

    /**
     * 当前页
     */
    private long current = 1;

    /**
     * 每页条数
     */
    private long size = 10;

    /**
     * 排序
     */
    private List<OrderItem> orders;

    /**
     * 方案名称（全模糊）
     */
    private String reportSealProgrammEprogrammeNameFullLike;
}
