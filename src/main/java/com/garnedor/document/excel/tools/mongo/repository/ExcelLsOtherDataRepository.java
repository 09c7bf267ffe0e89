/*
 * Spring Data MongoDB repository for per-sheet settings documents; its single derived query
 * returns all documents of a grid, sorted ascending by order.
 */
package com.garnedor.document.excel.tools.mongo.repository;

import com.garnedor.document.excel.tools.mongo.model.ExcelToolLsOtherData;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ExcelLsOtherDataRepository extends MongoRepository<ExcelToolLsOtherData, String> {
    List<ExcelToolLsOtherData> findLsOtherDataByGridKeyOrderByOrder(String gridKey);
}
