/*
 * Stand-in for the host platform's Excel importer (com.garnedor.hussar): called members only;
 * platform.stub.LocalExcelFiles reads an .xlsx file into a workbook.
 */
package com.garnedor.hussar.application.excel.service;

import com.garnedor.hussar.application.excel.Vo.IWorkbookData;
import org.springframework.web.multipart.MultipartFile;

public interface IExcelImportService {

    IWorkbookData handleExcelImport(MultipartFile file, String preHookName);
}
