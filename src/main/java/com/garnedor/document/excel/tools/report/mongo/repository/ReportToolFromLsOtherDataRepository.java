/*
 * Spring Data MongoDB repository for ReportToolFormLsOtherData records. Each method's query is
 * derived from its name, so renaming a method changes what it matches.
 */
package com.garnedor.document.excel.tools.report.mongo.repository;

import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsOtherData;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ReportToolFromLsOtherDataRepository extends MongoRepository<ReportToolFormLsOtherData, String> {

    /**
     * Returns null when no record has that id, since the return type is a plain entity and not
     * Optional.
     */
    ReportToolFormLsOtherData findLsOtherDataById(String id);

    /**
     * A derived delete that matches nothing removes nothing and does not fail.
     */
    void deleteLsOtherDataById(String id);

    /**
     * 通过gridkey查询关联其他信息并进行排序
     * @param gridKey
     * @return
     */
    List<ReportToolFormLsOtherData> findLsOtherDataByGridKeyOrderByOrder(String gridKey);

    /**
     * 通过gridkey和sheetIndex查询其他信息
     * @param gridKey
     * @param sheetIndex
     * @return
     */
    ReportToolFormLsOtherData findLsOtherDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex);

    /**
     * 根据gridKey删除对应的otherData
     * @param gridKey
     */
    void deleteAllByGridKey(String gridKey);

    /**
     * 根据gridKey和sheetIndex删除对应的otherData
     * @param gridKey
     * @param sheetIndex
     */
    void deleteLsOtherDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex);
}
