/*
 * Spring Data MongoDB repository for border-info documents. One derived query returns all
 * documents of a grid, and the other returns those of one grid and sheet, sorted ascending by
 * order.
 */
package com.garnedor.document.excel.tools.mongo.repository;

import com.garnedor.document.excel.tools.mongo.model.ExcelToolLsBorderInfo;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ExcelLsBorderInfoRepository extends MongoRepository<ExcelToolLsBorderInfo, String> {
    List<ExcelToolLsBorderInfo> findLsBorderInfoByGridKey(String gridKey);

    List<ExcelToolLsBorderInfo> findLsBorderInfoByGridKeyAndSheetIndexOrderByOrder(String gridKey, String sheetIndex);
}
