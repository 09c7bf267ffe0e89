/*
 * Parses uploaded Word files through WordDocParseService. A second GET endpoint reads a .docx from
 * the document storage folder and runs it through the DOCX parser from WordJsonParseFactory. That
 * second path checks that the resolved file stays inside the storage folder before opening it,
 * then discards the parse result and returns an empty ApiResponse.
 */
package com.garnedor.document.word.controller;

import com.garnedor.document.common.util.ByteArrayMultipartFile;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.editor.core.word.constant.WordConstant;
import com.garnedor.document.editor.core.word.factory.WordJsonParseFactory;
import com.garnedor.document.editor.core.word.util.WordHelper;
import com.garnedor.document.word.dto.WordDocInfoDto;
import com.garnedor.document.word.service.WordDocParseService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * word文档解析控制
 *
 */
@RestController("com.garnedor.document.word.controller.wordDocParseController")
@RequestMapping("/hussarDocument/word/docParse")
public class WordDocParseController {

    @Autowired
    private WordDocParseService wordDocParseService;

    /**
     * 文件解析校验
     *
     * @param multipartFile  文件
     * @param wordDocInfo 文档材料信息
     */
    @PostMapping("/parse")
    public ApiResponse<Object> parse(WordDocInfoDto wordDocInfo, @RequestParam MultipartFile multipartFile) {
        // wordDocInfo has no @RequestBody, so Spring fills it from request parameters or form
        // fields sent alongside the multipart file.
        return wordDocParseService.parse(wordDocInfo, multipartFile);
    }

    @GetMapping("/testparse")
    public ApiResponse<Object> testParse(@RequestParam String filePath) throws IOException {
        // filePath is read under the document storage folder (document.storage-path), never outside it.
        File storageDir = new File(DocumentStorageConfigUtil.getDocumentStoragePath());
        // Path.resolve returns filePath itself when filePath is absolute, so the containment test
        // below has to run on the resolved result rather than on filePath.
        File file = storageDir.toPath().resolve(filePath).toFile();
        // Canonical paths collapse .. segments. With storage at /data/doc, the path ../x.docx
        // becomes /data/x.docx and fails this test. Appending the separator stops a sibling folder
        // such as /data/doc2 from matching as a prefix.
        if (!file.getCanonicalPath().startsWith(storageDir.getCanonicalPath() + File.separator)) {
            return ApiResponse.fail("文件路径不在文档存储目录内");
        }
        InputStream inputStream = new FileInputStream(file);
        MultipartFile multipartFile = new ByteArrayMultipartFile("test01", "test01.docx", "application/octet-stream", inputStream);
        WordJsonParseFactory.get(WordConstant.DOCX_TYPE).parse(multipartFile);
        WordHelper.closeInputStream(inputStream);
        return new ApiResponse();
    }

}
