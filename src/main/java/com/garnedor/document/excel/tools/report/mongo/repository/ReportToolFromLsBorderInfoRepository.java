package com.garnedor.document.excel.tools.report.mongo.repository;

import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsBorderInfo;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * Spring Data builds these queries from the method names, so renaming a method or a model field
 * changes the query.
 */
public interface ReportToolFromLsBorderInfoRepository extends MongoRepository<ReportToolFormLsBorderInfo, String> {
    /**
     * 通过id查询边框信息
     * @param id
     * @return
     */
    ReportToolFormLsBorderInfo findLsBorderInfoById(String id);

    /**
     * 通过id删除边框信息
     * @param id
     */
    void deleteLsBorderInfoById(String id);

    /**
     * 通过gridKey获取边框信息
     * @param gridKey
     * @return
     */
    List<ReportToolFormLsBorderInfo> findLsBorderInfoByGridKey(String gridKey);

    /**
     * 通过gridKey和sheetIndex获取边框信息
     * @param gridKey
     * @param sheetIndex
     * @return
     */
    List<ReportToolFormLsBorderInfo> findLsBorderInfoByGridKeyAndSheetIndex(String gridKey, String sheetIndex);

    /**
     * 通过gridKey和sheetIndex和order排序获取边框信息(有序)
     * @param gridKey
     * @param sheetIndex
     * @return
     */
    List<ReportToolFormLsBorderInfo> findLsBorderInfoByGridKeyAndSheetIndexOrderByOrder(String gridKey, String sheetIndex);

    /**
     * 根据gridKey和sheetIndex删除边框信息
     * @param gridKey
     * @param sheetIndex
     */
    void deleteAllByGridKeyAndSheetIndex(String gridKey, String sheetIndex);

    /**
     * 通过gridKey, sheetIndex, order获取边框信息
     * @param gridKey
     * @param sheetIndex
     * @param order
     * @return
     */
    ReportToolFormLsBorderInfo findLsBorderInfoByGridKeyAndSheetIndexAndOrder(String gridKey, String sheetIndex, int order );

    /**
     * 根据gridKey, sheetIndex, order删除指定的边框信息
     * @param gridKey
     * @param sheetIndex
     * @param order
     */
    void deleteAllByGridKeyAndSheetIndexAndOrder(String gridKey, String sheetIndex, int order);

    /**
     * 根据gridKey删除边框信息
     * @param gridKey
     */
    void deleteAllByGridKey(String gridKey);
}
