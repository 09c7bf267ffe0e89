/*
 * Exposes one HTTP GET endpoint that takes a document id and returns the data set ids found for
 * it. The controller hands the id to the injected service and returns that service's response
 * wrapper as is.
 */
package com.garnedor.document.excel.tools.dataset.controller;

import com.garnedor.document.excel.tools.dataset.service.IExcelDataSetService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("com.garnedor.document.excel.tools.dataset.controller.ExcelDataSetController")
@RequestMapping("/document/excel/dataset")
public class ExcelDataSetController {

    @Autowired
    private IExcelDataSetService excelDataSetService;

    /**
     * The docId query parameter is required. The id list and its success or failure wrapper come
     * straight from the service.
     */
    @GetMapping("/getDataSetIdsByDocId")
    public ApiResponse<List<Long>> getDataSetIdsByDocId(@RequestParam("docId") Long docId) {
        return excelDataSetService.getDataSetIdsByDocId(docId);
    }

    /**
     * Returns its argument unchanged, null included, and is not tied to any endpoint.
     */
    public static String default_(String s) {
        return s;
    }
}
