/*
 * Spring Data MongoDB repository for cell-data documents. One derived query returns all documents
 * of a grid, and the other returns those of one grid and sheet in ascending order.
 */
package com.garnedor.document.excel.tools.mongo.repository;

import com.garnedor.document.excel.tools.mongo.model.ExcelToolLsCellData;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ExcelLsCellDataRepository extends MongoRepository<ExcelToolLsCellData, String> {
    List<ExcelToolLsCellData> findLsCellDataByGridKey(String gridKey);

    List<ExcelToolLsCellData> findLsCellDataByGridKeyAndSheetIndexOrderByOrder(String gridKey, String sheetIndex);
}
