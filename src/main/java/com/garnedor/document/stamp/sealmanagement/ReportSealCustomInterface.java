/*
 * Extension points for seal libraries: one takes and returns the seal list, one maps a library id
 * to a Long seal number, and one maps an id to a String.
 */
package com.garnedor.document.stamp.sealmanagement;

import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;

import java.util.List;

/**
 * <p>
 * 印章用户自定义接口实现
 * </p>
 */
public interface ReportSealCustomInterface {

    /**
     * 获取所有的印章库列表增强接口
     */
    List<ReportSealLibrary> querySealExtend(List<ReportSealLibrary> sealList);

    /**
     * 获取添加印章的印章编号增强接口
     */
    Long saveSealExtend(Long sealLibraryId);

    String updateSealExtend(Long sealLibraryId);

}
