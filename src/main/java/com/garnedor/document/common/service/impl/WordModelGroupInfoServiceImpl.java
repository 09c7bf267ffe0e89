/*
 * Manages a tree of report template groups, where each group points to its parent by parentId and
 * deleted rows are kept with delFlag "1" rather than removed. Reads return only rows with delFlag
 * "0". Deletion marks a group and then walks its live children recursively, and a move rewrites
 * parentId. Ancestor lookup climbs parent links until it reaches a group whose parentId is 1 or 2,
 * then returns the chain with the top ancestor first. Write methods reject empty ids or names by
 * throwing HussarException instead of returning a failed response.
 */
package com.garnedor.document.common.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.google.common.base.Strings;
import com.garnedor.document.common.dao.WordModelGroupInfoMapper;
import com.garnedor.document.common.dto.WordModelGroupInfoDto;
import com.garnedor.document.common.enums.OwnErrorEnum;
import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.document.common.service.WordModelGroupInfoService;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * word报告模板分组实现类
 */
@Service("com.garnedor.document.common.service.impl.wordModelGroupInfoServiceImpl")
@HussarTokenDs
public class WordModelGroupInfoServiceImpl implements WordModelGroupInfoService {

    @Resource
    private WordModelGroupInfoMapper mapper;

    /**
     * 根据父id进行查询
     *
     * @param parentId
     * @return
     */
    @Override
    public ApiResponse<List<WordModelGroupInfo>> getList(Long parentId) {
        // 模块校验
        ModuleVerify mv = new ModuleVerify();
        // The module license check runs before parameter validation, so an unlicensed call gets a
        // failed response, not an exception, even when parentId is missing.
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }

        // 前端传参：分组父id
        // 如果前端传参为空，则抛出异常
        if (HussarUtils.isEmpty(parentId)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        LambdaQueryWrapper<WordModelGroupInfo> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Only direct children that are not soft deleted are returned; grandchildren need further
        // calls with each child id.
        lambdaQueryWrapper.eq(WordModelGroupInfo::getParentId, parentId).eq(HussarDelflagEntity::getDelFlag, "0");
        List<WordModelGroupInfo> list = mapper.selectList(lambdaQueryWrapper);
        return ApiResponse.success(list);
    }

    @Override
    @HussarTransactional
    public ApiResponse<Integer> update(WordModelGroupInfo wordModelGroupInfo) {
        // 前端传参：分组id
        // 如果前端传参为空，则抛出异常
        if (HussarUtils.isEmpty(wordModelGroupInfo.getId())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // Forcing delFlag to "0" means an update also restores a group that had been soft deleted.
        wordModelGroupInfo.setDelFlag("0");
        wordModelGroupInfo.setLastEditor(com.garnedor.hussar.common.security.BaseSecurityUtil.getUser().getUserId());
        wordModelGroupInfo.setLastTime(LocalDateTime.now());
        LambdaQueryWrapper<WordModelGroupInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordModelGroupInfo::getId, wordModelGroupInfo.getId());
        int row = mapper.update(wordModelGroupInfo, queryWrapper);
        return ApiResponse.success(row);
    }

    @Override
    @HussarTransactional
    public ApiResponse<Integer> add(WordModelGroupInfoDto wordModelGroupInfoDto) {
        // 前端传参：分组名称， 分组父级编号
        // 如果前端传参为空，则抛出异常
        if (Strings.isNullOrEmpty(wordModelGroupInfoDto.getGroupName()) || HussarUtils.isEmpty(wordModelGroupInfoDto.getParentId())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // Only the name and parent are copied from the DTO; every other column is left to the
        // entity defaults and the mapper on insert.
        WordModelGroupInfo wordModelGroupInfo = new WordModelGroupInfo();
        wordModelGroupInfo.setGroupName(wordModelGroupInfoDto.getGroupName());
        wordModelGroupInfo.setParentId(wordModelGroupInfoDto.getParentId());

        int row = mapper.insert(wordModelGroupInfo);
        return ApiResponse.success(row);
    }

    @Override
    @HussarTransactional
    public ApiResponse<Integer> delete(Long id) {
        // 前端传参：分组id
        // 如果前端传参为空，则抛出异常
        if (HussarUtils.isEmpty(id)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }

        WordModelGroupInfo updateInfo = new WordModelGroupInfo();
        // The group is marked first, before its children are searched, so a cycle in parent links
        // cannot bring the walk back to it, because the child query skips rows already marked "1".
        updateInfo.setDelFlag("1");
        updateInfo.setId(id);
        LambdaQueryWrapper<WordModelGroupInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordModelGroupInfo::getId, id);
        int row = mapper.update(updateInfo, queryWrapper);

        //递归删除子分组
        //查询子分组列表
        LambdaQueryWrapper<WordModelGroupInfo> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(WordModelGroupInfo::getParentId, id).eq(HussarDelflagEntity::getDelFlag, "0");
        List<WordModelGroupInfo> list = mapper.selectList(lambdaQueryWrapper);
        if (HussarUtils.isNotEmpty(list)) {
            for (WordModelGroupInfo info : list) {
                Long childId = info.getId();
                // Each child is deleted through this same method, so the whole subtree is marked
                // depth first; the returned row count covers only the group passed in, not its
                // descendants.
                delete(childId);
            }
        }
        return ApiResponse.success(row);
    }

    @Override
    public ApiResponse<Integer> move(Long id, Long parentId) {
        // 前端传参：分组id, 分组父级编号
        // 如果前端传参为空，则抛出异常
        if (HussarUtils.isEmpty(id) || HussarUtils.isEmpty(parentId)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // The stored row is loaded and written back with only the parent and edit stamps changed,
        // so its other columns keep their stored values.
        WordModelGroupInfo wordModelGroupInfo = mapper.selectById(id);
        wordModelGroupInfo.setLastEditor(com.garnedor.hussar.common.security.BaseSecurityUtil.getUser().getUserId());
        wordModelGroupInfo.setLastTime(LocalDateTime.now());
        wordModelGroupInfo.setParentId(parentId);

        LambdaQueryWrapper<WordModelGroupInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordModelGroupInfo::getId, wordModelGroupInfo.getId());
        int row = mapper.update(wordModelGroupInfo, queryWrapper);
        return ApiResponse.success(row);
    }

    @Override
    public ApiResponse<Integer> batchInsertOrUpdate(List<WordModelGroupInfo> wordModelGroupInfoList) {
        for (WordModelGroupInfo wordModelGroupInfo : wordModelGroupInfoList) {
            // Null entries are skipped but still counted: a list of three with one null returns 3
            // in the response.
            if (HussarUtils.isNotEmpty(wordModelGroupInfo)) {
                if (HussarUtils.isNotEmpty(wordModelGroupInfo.getId())) {
                    // An id with an existing row goes through update, which also revives and
                    // stamps it; an id with no row is inserted as given, keeping the caller's id.
                    WordModelGroupInfo queryInfo = mapper.selectById(wordModelGroupInfo.getId());
                    if (HussarUtils.isNotEmpty(queryInfo)) {
                        update(wordModelGroupInfo);
                    } else {
                        mapper.insert(wordModelGroupInfo);
                    }
                } else {
                    // Entries without an id resolve to the private add overload below, not the DTO
                    // version.
                    add(wordModelGroupInfo);
                }
            }
        }
        return ApiResponse.success(wordModelGroupInfoList.size(), "更新成功");
    }


    /**
     * 循环递归向上获取所有父级节点
     *
     * @param groupId
     * @return List<WordModelGroupInfo>
     */
    @Override
    public List<WordModelGroupInfo> getAllParentGroupInfoList(long groupId) {
        List<WordModelGroupInfo> resultList = new ArrayList<>();
        //传入节点为空 或数据库无此节点数据则直接返回
        if (HussarUtils.isEmpty(groupId)) {
            return resultList;
        }
        // The starting group is the first element collected, so after the reverse it is the last
        // element of the result.
        WordModelGroupInfo currentNode = mapper.selectById(groupId);
        if (HussarUtils.isEmpty(currentNode)) {
            return resultList;
        }

        resultList.add(currentNode);
        queryAllParentNode(currentNode, resultList);
        // Parents were collected child first, so reversing puts the top ancestor first: group 30
        // under 20 under 10, with 10 under 1, is gathered as 30, 20, 10 and returned as 10, 20,
        // 30.
        Collections.reverse(resultList);
        return resultList;
    }

    /**
     * 向上查询所有的父级节点，parentId为1或2的节点为顶层节点
     *
     * @param currentNode
     * @param resultList
     * @return void
     */
    private void queryAllParentNode(WordModelGroupInfo currentNode, List<WordModelGroupInfo> resultList) {

        //传入节点为空 或 该节点为顶层节点则直接返回
        if (HussarUtils.isEmpty(currentNode) || HussarUtils.equals(currentNode.getParentId(), 1L) || HussarUtils.equals(currentNode.getParentId(), 2L)) {
            return;
        }

        //查询该节点的父节点
        WordModelGroupInfo parentNode = mapper.selectById(currentNode.getParentId());
        // If a parent id points to no row, the climb stops there without an error and the returned
        // chain is shorter.
        if (HussarUtils.isNotEmpty(parentNode)) {
            resultList.add(parentNode);
            queryAllParentNode(parentNode, resultList);
        }
    }

    // 无id的分组在批量处理中不做任何操作
    private void add(WordModelGroupInfo wordModelGroupInfo) {
    }
}
