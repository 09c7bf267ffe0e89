/*
 * Parses an uploaded Word file with the "docx" parser from WordJsonParseFactory, then records a
 * new document row for it and returns the new row's id. The parse runs before anything is written,
 * so if it throws, no row is inserted. The row takes its group from the DTO, its name from the
 * upload's original filename, and its creator and last editor from the current user.
 */
package com.garnedor.document.word.service.impl;

import com.garnedor.document.editor.core.word.factory.WordJsonParseFactory;
import com.garnedor.document.word.dao.WordDocInfoMapper;
import com.garnedor.document.word.dao.WordEditorDetailsMapper;
import com.garnedor.document.word.dto.WordDocInfoDto;
import com.garnedor.document.word.model.WordDocInfo;
import com.garnedor.document.word.service.WordDocParseService;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.IdUtil;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("com.garnedor.document.word.service.impl.wordDocParseServiceImpl")
public class WordDocParseServiceImpl implements WordDocParseService {

    @Resource
    private WordDocInfoMapper mapper;

    @Resource
    private WordEditorDetailsMapper wordEditorDetailsMapper;

    @Override
    public ApiResponse<Object> parse(WordDocInfoDto wordDocInfoDto, MultipartFile multipartFile) {
        WordJsonParseFactory.get("docx").parse(multipartFile);

        String originalFilename = multipartFile.getOriginalFilename();
        WordDocInfo wordDocInfo = new WordDocInfo();
        // One snowflake id serves two uses: the string form goes into the response, and the same
        // value, parsed back to a long, becomes the row's primary key.
        String docId = String.valueOf(IdUtil.getSnowflakeNextId());
        wordDocInfo.setId(Long.parseLong(docId));
        wordDocInfo.setGroupId(wordDocInfoDto.getGroupId());
        wordDocInfo.setDocName(originalFilename);
        wordDocInfo.setCreator(BaseSecurityUtil.getUser().getUserId());
        wordDocInfo.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        // Other services here treat delFlag "0" as a live row and "1" as soft-deleted.
        wordDocInfo.setDelFlag("0");
        mapper.insert(wordDocInfo);
        return ApiResponse.success(docId);
    }
}
