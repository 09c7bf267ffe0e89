package com.garnedor.document.common.service;

import com.garnedor.document.common.dto.WordModelGroupInfoDto;
import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

/**
 * @description: 报告模板分组信息服务类
 **/
public interface WordModelGroupInfoService {

    /**
     * 根据主键查询
     *
     * @param docGroupParentId
     * @return
     */
    ApiResponse<List<WordModelGroupInfo>> getList(Long docGroupParentId);

    /**
     * 修改
     * @param wordGroupInfo
     * @return
     */
    ApiResponse<Integer> update(WordModelGroupInfo wordGroupInfo);

    /**
     * 新增
     * @param wordGroupInfoDto
     * @return
     */
    ApiResponse<Integer> add(WordModelGroupInfoDto wordGroupInfoDto);

    /**
     * 删除
     *
     * @param id
     * @return
     */
    ApiResponse<Integer> delete(Long id);

    /**
     * 移动
     * @param id
     * @param pid
     * @return
     */
    ApiResponse<Integer> move(Long id, Long pid);

    /**
     * 批量新增或修改
     *
     * @param wordGroupInfoList
     * @return
     */
    ApiResponse<Integer> batchInsertOrUpdate(List<WordModelGroupInfo> wordGroupInfoList);

    /**
     * 根据用户ID获取所有的用户分组信息列表
     * @param userId
     * @return
     */
    List<WordModelGroupInfo> getAllParentGroupInfoList(long userId);

}
