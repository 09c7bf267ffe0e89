/*
 * Reads and writes template group rows through a MyBatis-Plus mapper: it lists the children of a
 * parent, updates a group by id, inserts a group and deletes one by id. Missing required inputs
 * throw a HussarException with the PARAMS_NULL_ERROR message instead of returning a failed
 * response. Only update stamps the last editor and time and resets delFlag to "0". getList filters
 * on delFlag "0", so rows with any other flag never appear in listings.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.google.common.base.Strings;
import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.document.word.dao.WordModelGroupInfoMapper;
import com.garnedor.document.word.dto.WordModelGroupInfoDto;
import com.garnedor.document.word.enums.OwnErrorEnum;
import com.garnedor.document.word.service.WordModelGroupInfoService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.security.integration.authentication.support.utils.HussarSecurityUtils;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 模板分组业务处理
 */
@Service("com.garnedor.document.word.service.impl.wordModelGroupInfoServiceImpl")
@HussarTokenDs
public class WordModelGroupInfoServiceImpl implements WordModelGroupInfoService {

    /**
     * Mapper that performs every query and write in this class.
     */
    @Resource
    private WordModelGroupInfoMapper wordModelGroupInfoMapper;

    /**
     * 根据父节点id获取所有的子节点信息
     *
     * @param id 父节点id
     * @return 节点信息
     */
    @Override
    public ApiResponse<List<WordModelGroupInfo>> getList(Long id) {
        // A null id is rejected by throwing, not by a failed ApiResponse, so callers see an
        // exception.
        if (HussarUtils.isEmpty(id)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        LambdaQueryWrapper<WordModelGroupInfo> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Matches direct children only, not deeper descendants, and only rows whose delFlag is
        // "0". An unknown parent yields an empty list inside a success response.
        lambdaQueryWrapper.eq(WordModelGroupInfo::getParentId, id)
                .eq(WordModelGroupInfo::getDelFlag, "0");
        List<WordModelGroupInfo> list = wordModelGroupInfoMapper.selectList(lambdaQueryWrapper);
        return ApiResponse.success(list);
    }

    /**
     * 模板分组更新
     *
     * @param wordModelGroupInfoDto 参数
     * @return 更新结果
     */
    @Override
    @HussarTransactional
    public ApiResponse<Integer> update(WordModelGroupInfoDto wordModelGroupInfoDto) {
        // Only the id is required; the other dto fields are copied as given, nulls included.
        if (HussarUtils.isEmpty(wordModelGroupInfoDto.getId())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        WordModelGroupInfo wordModelGroupInfo = new WordModelGroupInfo();
        wordModelGroupInfo.setId(wordModelGroupInfoDto.getId());
        wordModelGroupInfo.setGroupName(wordModelGroupInfoDto.getGroupName());
        wordModelGroupInfo.setParentId(wordModelGroupInfoDto.getParentId());
        wordModelGroupInfo.setShowSeq(wordModelGroupInfoDto.getShowSeq());
        wordModelGroupInfo.setRoot(wordModelGroupInfoDto.getRoot());
        wordModelGroupInfo.setLeaf(wordModelGroupInfoDto.getLeaf());
        // Updating sets delFlag back to "0", so after an update the row shows in getList whatever
        // its flag was before.
        wordModelGroupInfo.setDelFlag("0");
        // Needs a logged-in user, because the editor id is read from the current login details.
        wordModelGroupInfo.setLastEditor(HussarSecurityUtils.getLoginUserDetails().getUserId());
        wordModelGroupInfo.setLastTime(LocalDateTime.now());
        LambdaQueryWrapper<WordModelGroupInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordModelGroupInfo::getId, wordModelGroupInfoDto.getId());
        // The row count is returned as data; 0 means no row had this id, and it is still reported
        // as success.
        int row = wordModelGroupInfoMapper.update(wordModelGroupInfo, queryWrapper);
        return ApiResponse.success(row);
    }

    /**
     * 分组信息添加
     *
     * @param wordModelGroupInfoDto 参数
     * @return 添加结果
     */
    @Override
    @HussarTransactional
    public ApiResponse<Integer> add(WordModelGroupInfoDto wordModelGroupInfoDto) {
        // groupName must be non-empty and parentId must be present; showSeq, root and leaf may be
        // missing.
        boolean flag = Strings.isNullOrEmpty(wordModelGroupInfoDto.getGroupName())
                || HussarUtils.isEmpty(wordModelGroupInfoDto.getParentId());
        if (flag) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        } else {
            WordModelGroupInfo wordModelGroupInfo = new WordModelGroupInfo();
            // Unlike update, add sets no delFlag, editor or time, so those columns are left unset
            // here.
            wordModelGroupInfo.setId(wordModelGroupInfoDto.getId());
            wordModelGroupInfo.setGroupName(wordModelGroupInfoDto.getGroupName());
            wordModelGroupInfo.setParentId(wordModelGroupInfoDto.getParentId());
            wordModelGroupInfo.setShowSeq(wordModelGroupInfoDto.getShowSeq());
            wordModelGroupInfo.setRoot(wordModelGroupInfoDto.getRoot());
            wordModelGroupInfo.setLeaf(wordModelGroupInfoDto.getLeaf());
            int row = wordModelGroupInfoMapper.insert(wordModelGroupInfo);
            return ApiResponse.success(row);
        }
    }


    /**
     * 根据id删除节点信息
     *
     * @param id 当前节点id
     * @return 删除结果
     */
    @Override
    @HussarTransactional
    public ApiResponse<Integer> delete(Long id) {
        if (HussarUtils.isEmpty(id)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // Returns the affected row count, 0 when no row has this id. delFlag is not set here, and
        // this call does not touch child groups.
        int row = wordModelGroupInfoMapper.deleteById(id);
        return ApiResponse.success(row);
    }
}
