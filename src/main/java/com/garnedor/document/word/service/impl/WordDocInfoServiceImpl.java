/*
 * Manages documents stored across two tables: a document record (name, group, status, deletion
 * flag) and an editor-detail row, linked by docId, that holds content and options. add generates a
 * snowflake id so both rows are inserted with the same key, update rewrites both by that id, and
 * getWordDocInfoById merges the two back into one view object. Deletion is soft: delete sets
 * delFlag to "1", and hussarQueryPage and getWordDocInfoById then filter that value out. The write
 * methods run under @HussarTransactional, so both tables are written in one transaction.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.base.Strings;
import com.garnedor.document.word.bean.PageRequestBody;
import com.garnedor.document.word.dao.WordDocInfoMapper;
import com.garnedor.document.word.dao.WordEditorDetailsMapper;
import com.garnedor.document.word.dto.WordDocInfoDto;
import com.garnedor.document.word.enums.OwnErrorEnum;
import com.garnedor.document.word.model.WordDocInfo;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.service.WordDocInfoService;
import com.garnedor.document.word.util.PageUtils;
import com.garnedor.document.word.vo.WordDocInfoSearchVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 文件信息表服务类
 */
@Service("com.garnedor.document.word.service.impl.wordDocInfoServiceImpl")
public class WordDocInfoServiceImpl extends HussarServiceImpl<WordDocInfoMapper, WordDocInfo> implements WordDocInfoService {
    /**
     * Serves the document table directly, alongside the updateById inherited from
     * HussarServiceImpl that delete relies on.
     */
    @Resource
    private WordDocInfoMapper mapper;

    /**
     * Reaches the detail table, whose rows are matched to a document through docId rather than
     * through their own id.
     */
    @Resource
    private WordEditorDetailsMapper wordEditorDetailsMapper;


    /** 分页查询未删除的文档信息 */
    @Override
    public ApiResponse<Page<WordDocInfo>> hussarQueryPage(PageRequestBody<WordDocInfo> pageRequestBody) {
        Page page = PageUtils.checkAndGenPage(pageRequestBody);
        WordDocInfo wordDocInfo = pageRequestBody.getParams();
        // Building the wrapper from the params entity turns its non-null fields into equality
        // conditions. Null params add no such conditions, so every document not marked deleted is
        // paged.
        LambdaQueryWrapper<WordDocInfo> queryWrapper = new LambdaQueryWrapper<>(wordDocInfo);
        // Excludes only delFlag "1", unlike the by-id lookup, which requires exactly "0".
        queryWrapper.ne(WordDocInfo::getDelFlag, "1");
        Page<WordDocInfo> list = (Page) mapper.selectPage(page,queryWrapper);

        return ApiResponse.success(list);
    }

    /**
     * 根据id获取文档内容
     * @param id
     * @return
     */
    @Override
    public ApiResponse<WordDocInfoSearchVo> getWordDocInfoById(Long id) {
        if(HussarUtils.isEmpty(id)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        LambdaQueryWrapper<WordDocInfo> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(WordDocInfo::getId,id)
                .eq(HussarDelflagEntity::getDelFlag,"0");
        // Only the first match is used below. With no match (an unknown or deleted id) the view
        // object stays empty, but the call still succeeds.
        List<WordDocInfo> list = mapper.selectList(lambdaQueryWrapper);
        WordDocInfoSearchVo wordDocInfoSearchVo = new WordDocInfoSearchVo();

        if(!CollectionUtils.isEmpty(list)){
            wordDocInfoSearchVo.setDocId(list.get(0).getId());
            wordDocInfoSearchVo.setDocName(list.get(0).getDocName());
            wordDocInfoSearchVo.setGroupId(list.get(0).getGroupId());
            wordDocInfoSearchVo.setDocStatus(list.get(0).getDocStatus());
            wordDocInfoSearchVo.setEditStatus(list.get(0).getEditStatus());
            wordDocInfoSearchVo.setValidTime(list.get(0).getValidTime());
            wordDocInfoSearchVo.setDelFlag(list.get(0).getDelFlag());
            wordDocInfoSearchVo.setCreator(list.get(0).getCreator());
            wordDocInfoSearchVo.setLastEditor(list.get(0).getLastEditor());
            wordDocInfoSearchVo.setCreateTime(list.get(0).getCreateTime());
            wordDocInfoSearchVo.setLastTime(list.get(0).getLastTime());
            wordDocInfoSearchVo.setModelId(list.get(0).getModelId());
            wordDocInfoSearchVo.setModelCode(list.get(0).getModelCode());
        }
        // Details are loaded by docId with no delFlag check, so the content of a deleted document
        // can still come back beside empty document fields.
        LambdaQueryWrapper<WordEditorDetails> detailQueryWrapper = new LambdaQueryWrapper<>();
        detailQueryWrapper.eq(WordEditorDetails::getDocId,id);
        List<WordEditorDetails> details = wordEditorDetailsMapper.selectList(detailQueryWrapper);

        if(!CollectionUtils.isEmpty(details)){
            // Only the first detail row counts if several share the docId.
            wordDocInfoSearchVo.setDetailContent(details.get(0).getDetailContent());
            wordDocInfoSearchVo.setDetailOptions(details.get(0).getDetailOptions());
        }
        return ApiResponse.success(wordDocInfoSearchVo);
    }

    /**
     *更新文档内容
     *@param wordDocInfoDto
     *@return
     */
    @Override
    @HussarTransactional
    public ApiResponse<Long> update(WordDocInfoDto wordDocInfoDto) {
        if(HussarUtils.isEmpty(wordDocInfoDto.getId())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        LambdaQueryWrapper<WordDocInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordDocInfo::getId,wordDocInfoDto.getId());
        WordDocInfo wordDocInfo = new WordDocInfo();
        wordDocInfo.setId(wordDocInfoDto.getId());
        wordDocInfo.setDocName(wordDocInfoDto.getDocName());
        wordDocInfo.setGroupId(wordDocInfoDto.getGroupId());
        // Only id, name and group are set on this entity; status, flag and timestamps are not set
        // here.
        mapper.update(wordDocInfo, queryWrapper);
        WordEditorDetails wordEditorDetails = new WordEditorDetails();
        wordEditorDetails.setDetailContent(wordDocInfoDto.getDetailContent());
        wordEditorDetails.setDetailOptions(wordDocInfoDto.getDetailOptions());
        LambdaQueryWrapper<WordEditorDetails> detailQueryWrapper = new LambdaQueryWrapper<>();
        detailQueryWrapper.eq(WordEditorDetails::getDocId,wordDocInfoDto.getId());
        // The affected-row counts of both updates are ignored. The input id is returned even if no
        // document or no detail row matched, and a missing detail row is not created.
        wordEditorDetailsMapper.update(wordEditorDetails,detailQueryWrapper);
        return ApiResponse.success(wordDocInfoDto.getId());
    }

    /**
     *新增文档内容
     *@param wordDocInfoDto
     *@return
     */
    @Override
    @HussarTransactional
    public ApiResponse<Long> add(WordDocInfoDto wordDocInfoDto) {
        // Only the name is required; groupId, content and options may be null.
        if(Strings.isNullOrEmpty(wordDocInfoDto.getDocName())){
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        WordDocInfo wordDocInfo = new WordDocInfo();
        // The id is generated here rather than by the insert. That lets the same value be set as
        // docId on the detail row and returned to the caller without reading it back.
        Long docId = IdUtil.getSnowflakeNextId();
        wordDocInfo.setId(docId);
        wordDocInfo.setDocName(wordDocInfoDto.getDocName());
        wordDocInfo.setGroupId(wordDocInfoDto.getGroupId());
        mapper.insert(wordDocInfo);
        WordEditorDetails wordEditorDetails = new WordEditorDetails();
        wordEditorDetails.setDocId(docId);
        wordEditorDetails.setDetailContent(wordDocInfoDto.getDetailContent());
        wordEditorDetails.setDetailOptions(wordDocInfoDto.getDetailOptions());
        // The detail row is inserted right after the document, so each added document gets one
        // detail row created with it.
        wordEditorDetailsMapper.insert(wordEditorDetails);
        return ApiResponse.success(docId);
    }

    /**
     *删除文档内容
     *@param id
     *@return
     */
    @Override
    @HussarTransactional
    public ApiResponse<Boolean> delete(Long id) {
        if(HussarUtils.isEmpty(id)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // Soft delete: only delFlag changes to "1", through updateById, and the detail row is left
        // untouched. The returned Boolean reports whether the update succeeded, so an unknown id
        // gives a result instead of an exception.
        WordDocInfo wordDocInfo = new WordDocInfo();
        wordDocInfo.setId(id);
        wordDocInfo.setDelFlag("1");
        return ApiResponse.success(this.updateById(wordDocInfo));
    }
}
