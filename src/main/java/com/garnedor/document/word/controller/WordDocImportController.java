/*
 * Accepts Word file uploads and hands each one, with a target group id and a document name, to
 * IWordDocImportService, which returns a Long in its ApiResponse. A second GET endpoint runs the
 * service's importHistoryModelInfoType and returns nothing.
 */
package com.garnedor.document.word.controller;

import com.garnedor.document.word.service.IWordDocImportService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * Word文档导入控制器类
 * </p>
 */
@RestController("com.garnedor.document.word.controller.wordDocImportController")
@RequestMapping("/hussarDocument/word/docImport")
public class WordDocImportController {

    @Resource
    private IWordDocImportService wordDocImportService;

    /**
     * All three multipart parameters are required by name (file, groupId, docName), so a missing
     * one or a non-numeric groupId is rejected by Spring.
     */
    @PostMapping("/importWord")
    public ApiResponse<Long> parseAttachment(@RequestParam("file") MultipartFile file, @RequestParam("groupId") Long groupId,
                        @RequestParam("docName") String docName) {
        return this.wordDocImportService.importDoc(file, groupId, docName);
    }

    @GetMapping("/update")
    public void importHistoryModelInfoType(){
        this.wordDocImportService.importHistoryModelInfoType();
    }

}
