package com.garnedor.document.excel.tools.report.mongo.repository;

import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsCellData;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * Spring Data builds these queries from the method names, so renaming a method or a model field
 * changes the query.
 */
public interface ReportToolFromLsCellDataRepository extends MongoRepository<ReportToolFormLsCellData, String> {
    ReportToolFormLsCellData findLsCellDataById(String id);

    void deleteLsCellDataById(String id);

    /**
     * 通过gridKey获取所有celldata
     * @param gridKey
     * @return
     */
    List<ReportToolFormLsCellData> findLsCellDataByGridKey(String gridKey);

    /**
     * 通过gridKey和sheetIndex获取所有celldata
     * @param gridKey
     * @param sheetIndex
     * @return
     */
    List<ReportToolFormLsCellData> findLsCellDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex);

    /**
     * 通过gridKey和sheetIndex和order排序获取celldata(有序)
     * @param gridKey
     * @param sheetIndex
     * @return
     */
    List<ReportToolFormLsCellData> findLsCellDataByGridKeyAndSheetIndexOrderByOrder(String gridKey, String sheetIndex);

    /**
     * 根据gridKey和sheetIndex删除celldata
     * @param gridKey
     * @param sheetIndex
     */
    void deleteAllByGridKeyAndSheetIndex(String gridKey, String sheetIndex);

    /**
     * 通过gridKey和sheetIndex和order获取指定的celldata
     * @param gridKey
     * @param sheetIndex
     * @param order
     * @return
     */
    ReportToolFormLsCellData findLsCellDataByGridKeyAndSheetIndexAndOrder(String gridKey, String sheetIndex, int order);

    /**
     * 根据gridKey和sheetIndex和order删除celldata
     * @param gridKey
     * @param sheetIndex
     * @param order
     */
    void deleteAllByGridKeyAndSheetIndexAndOrder(String gridKey, String sheetIndex, int order);

    /**
     * 根据gridKey删除所有celldata
     * @param gridKey
     */
    void deleteAllByGridKey(String gridKey);

}
