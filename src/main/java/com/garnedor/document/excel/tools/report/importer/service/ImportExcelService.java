/*
 * Declares the import entry point that turns an uploaded Excel file, plus a name, group and type,
 * into a stored document id.
 */
package com.garnedor.document.excel.tools.report.importer.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.springframework.web.multipart.MultipartFile;

public interface ImportExcelService {

    /**
    * @Description:导入Excel
    * @param: [file, docName, groupId, type]
    * @return: com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<java.lang.Long>
    */
    ApiResponse<Long> importExcel(MultipartFile file,String docName,String groupId,String type) throws Exception;

}
