/*
 * Serves create, read, update and delete for document groups, which are looked up by their
 * parentId. getList reads the non-deleted children of one parent, add inserts a name under a
 * parent, update rewrites the group matched by id, and delete removes one group by id. Each method
 * checks its required input first and throws a HussarException with the PARAMS_NULL_ERROR message
 * before any database call. It then wraps the mapper result, a list or an affected-row count, in a
 * successful ApiResponse. The three writing methods run under @HussarTransactional.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.google.common.base.Strings;
import com.garnedor.document.word.dao.WordDocGroupInfoMapper;
import com.garnedor.document.word.dto.WordDocGroupInfoDto;
import com.garnedor.document.word.enums.OwnErrorEnum;
import com.garnedor.document.word.model.WordDocGroupInfo;
import com.garnedor.document.word.service.WordDocGroupInfoService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 文件分组管理信息表服务类
 *
 * 文件分组管理信息表服务接口实现
 */
@Service("com.garnedor.document.word.service.impl.wordDocGroupInfoServiceImpl")
public class WordDocGroupInfoServiceImpl implements WordDocGroupInfoService {

    /**
     * Single data access point; every query and write in this class goes through it.
     */
    @Resource
    private WordDocGroupInfoMapper mapper;

    /**
     *根据父节点id获取未删除的分组列表
     *@param id
     *@return
     */
    @Override
    public ApiResponse<List<WordDocGroupInfo>> getList(Long id) {
        // Rejects a missing id before any query is built.
        if(HussarUtils.isEmpty(id)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        LambdaQueryWrapper<WordDocGroupInfo> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Both conditions must hold, so only direct children of the given parent whose delFlag is
        // exactly "0" are returned. An unknown parent yields an empty list, which is still wrapped
        // as success.
        lambdaQueryWrapper.eq(WordDocGroupInfo::getParentId,id)
                .eq(HussarDelflagEntity::getDelFlag,"0");
        List<WordDocGroupInfo> list = mapper.selectList(lambdaQueryWrapper);
        return ApiResponse.success(list);
    }

    /**
     *修改分组
     *@param wordDocGroupInfo
     *@return
     */
    @Override
    @HussarTransactional
    public ApiResponse<Integer> update(WordDocGroupInfo wordDocGroupInfo) {
        if(HussarUtils.isEmpty(wordDocGroupInfo.getId())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // This changes the caller's own object: delFlag is set to "0" on it before it is written,
        // so the caller sees that value afterwards.
        wordDocGroupInfo.setDelFlag("0");
        LambdaQueryWrapper<WordDocGroupInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordDocGroupInfo::getId,wordDocGroupInfo.getId());
        // Returns the number of rows changed. A result of 0 means no group has that id, and it is
        // still reported as success, not as an error.
        int row =  mapper.update(wordDocGroupInfo,queryWrapper);
        return ApiResponse.success(row);
    }

    /**
     *新增分组
     *@param wordDocGroupInfoDto
     *@return
     */
    @Override
    @HussarTransactional
    public ApiResponse<Integer> add(WordDocGroupInfoDto wordDocGroupInfoDto) {
        // Both a name and a parent id are required. A name made only of spaces passes, since only
        // null or "" is rejected.
        if(Strings.isNullOrEmpty(wordDocGroupInfoDto.getGroupName())
        || HussarUtils.isEmpty(wordDocGroupInfoDto.getParentId())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // Only name and parentId are copied from the DTO; any other DTO field is ignored.
        WordDocGroupInfo wordDocGroupInfo = new WordDocGroupInfo();
        wordDocGroupInfo.setGroupName(wordDocGroupInfoDto.getGroupName());
        wordDocGroupInfo.setParentId(wordDocGroupInfoDto.getParentId());
        int row = mapper.insert(wordDocGroupInfo);
        return ApiResponse.success(row);
    }

    /**
     *删除分组
     *@param id
     *@return
     */
    @Override
    @HussarTransactional
    public ApiResponse<Integer> delete(Long id) {
        if(HussarUtils.isEmpty(id)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // Gives a row count of 0 when the id matches nothing, and the call succeeds either way.
        int row =  mapper.deleteById(id);
        return ApiResponse.success(row);
    }
}
