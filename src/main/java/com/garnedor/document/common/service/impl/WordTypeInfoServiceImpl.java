/*
 * Maintains type records keyed by report id: the report's name, its type code, its group and
 * optionally a parent report, with deleted records marked by delFlag "1". Lookups by report id
 * read only rows with delFlag "0" and use the first match when several exist. The add-or-update
 * methods reuse the id of an existing live record so saveOrUpdate rewrites it, or generate a
 * snowflake id for a new one. Copying builds on those lookups, and group validation checks the
 * group table through a second mapper.
 */
package com.garnedor.document.common.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.dao.WordDocTypeInfoMapper;
import com.garnedor.document.common.dao.WordModelGroupInfoMapper;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.document.common.service.IWordTypeInfoService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 *          </p>
 */
@Service("com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl")
@HussarTokenDs
public class WordTypeInfoServiceImpl extends HussarServiceImpl<WordDocTypeInfoMapper, WordDocTypeInfo> implements IWordTypeInfoService {

    /**
     * Used only for deleting by primary key; every query here goes through the inherited
     * baseMapper.
     */
    @Resource
    private WordDocTypeInfoMapper wordDocTypeInfoMapper;

    /**
     * Reads the group table only to confirm that a group id given to validateGroupId is live.
     */
    @Autowired
    private WordModelGroupInfoMapper wordModelGroupInfoMapper;

    /**
     * Name given to a copied record when the source report has no live type record.
     */
    public static final String WORD_EMPTY_MODEL_NAME_DEFAULT = "无标题文档";

    /**
    * <查找报告生成的关联记录列表>
    *
    * @param docId
    * @return java.util.List<com.garnedor.document.common.model.WordDocTypeInfo>
    * @description  <查找报告生成的关联记录列表>
    */
    @Override
    public List<WordDocTypeInfo> queryList(Long docId) {
        LambdaQueryWrapper<WordDocTypeInfo> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Returns every live record for the report; the callers below take element 0 as the
        // record.
        lambdaQueryWrapper.eq(WordDocTypeInfo::getReportId, docId).eq(HussarDelflagEntity::getDelFlag, "0");
        List<WordDocTypeInfo> infoList = baseMapper.selectList(lambdaQueryWrapper);
        return infoList;
    }

    /**
    * <word生成模板信息料>
    *
    * @param wordDocTypeInfo
    * @return int
    * @description  <word生成模板信息料>
    */
    @Override
    public int insert(WordDocTypeInfo wordDocTypeInfo) {
        return baseMapper.insert(wordDocTypeInfo);
    }

    /**
    * 添加word类型模板
    *
    * @param reportId
    * @param reportName
    * @param reportType
    * @return ApiResponse<Long>
    */
    @Override
    public ApiResponse<Long> addWordTypeInfo(Long reportId, String reportName, int reportType) {
        WordDocTypeInfo wordDocTypeInfo = new WordDocTypeInfo();
        // A fresh snowflake id is made on every call, so calling twice for one report creates two
        // records, unlike the add-or-update methods.
        Long wordDocTypeInfoId = IdUtil.getSnowflakeNextId();
        wordDocTypeInfo.setId(wordDocTypeInfoId);
        wordDocTypeInfo.setReportId(reportId);
        wordDocTypeInfo.setReportName(reportName);
        wordDocTypeInfo.setReportType(reportType);

        baseMapper.insert(wordDocTypeInfo);
        return ApiResponse.success(wordDocTypeInfoId);
    }

    /**
     * 修改基本类型的基本信息，如果不存在则新增。
     * @param reportId
     * @param reportName
     * @param typeCode
     * @return ApiResponse<Long>
     */
    @Override
    public ApiResponse<Long> addOrUpdateWordDocTypeInfo(Long reportId, String reportName, int typeCode) {
        LambdaQueryWrapper<WordDocTypeInfo> queryWrapper = new LambdaQueryWrapper<>();
        WordDocTypeInfo wordDocTypeInfo=new WordDocTypeInfo();
        queryWrapper.eq(WordDocTypeInfo::getReportId, reportId).eq(HussarDelflagEntity::getDelFlag, "0");
        List<WordDocTypeInfo> typeInfoList = baseMapper.selectList(queryWrapper);
        // An existing live record lends its id so saveOrUpdate targets that row; any negative
        // typeCode means keep its stored type, for example -1 over a stored type 3 keeps 3.
        if (HussarUtils.isNotEmpty(typeInfoList)) {
            wordDocTypeInfo.setId(typeInfoList.get(0).getId());
            if(typeCode<0)//如果typeCode非法，则设置为旧值。
                typeCode=typeInfoList.get(0).getReportType();

        } else {
            long nextId= IdUtil.getSnowflakeNextId();
            wordDocTypeInfo.setId(nextId);
            if(typeCode<0)//如果非法，且原本不存在，则默认为word模板。
                typeCode= DocumentType.WORD_MODEL.getTypeCode();

        }
        // This overload never sets groupId, so the saved object carries no group value.
        wordDocTypeInfo.setReportId(reportId);
        wordDocTypeInfo.setReportName(reportName);
        wordDocTypeInfo.setReportType(typeCode);
        saveOrUpdate(wordDocTypeInfo);
        return ApiResponse.success(wordDocTypeInfo.getId());
    }

    /**
     * 修改基本类型的基本信息，如果不存在则新增。
     * @param reportId
     * @param reportName
     * @param typeCode
     * @param groupId
     * @return ApiResponse<Long>
     */
    @Override
    public ApiResponse<Long> addOrUpdateWordDocTypeInfo(Long reportId, String reportName, int typeCode,Long groupId) {
        WordDocTypeInfo wordDocTypeInfo=new WordDocTypeInfo();
        // Same lookup as the overload above but through queryList, and the group is written as
        // given, so a null groupId is passed on to saveOrUpdate.
        List<WordDocTypeInfo> typeInfoList = this.queryList(reportId);
        if (HussarUtils.isNotEmpty(typeInfoList)) {
            wordDocTypeInfo.setId(typeInfoList.get(0).getId());
            if(typeCode<0)//如果typeCode非法，则设置为旧值。
                typeCode=typeInfoList.get(0).getReportType();

        } else {
            long nextId=IdUtil.getSnowflakeNextId();
            wordDocTypeInfo.setId(nextId);
            if(typeCode<0)//如果非法，且原本不存在，则默认为word模板。
                typeCode= DocumentType.WORD_MODEL.getTypeCode();

        }
        wordDocTypeInfo.setReportId(reportId);
        wordDocTypeInfo.setReportName(reportName);
        wordDocTypeInfo.setReportType(typeCode);
        wordDocTypeInfo.setGroupId(groupId);
        saveOrUpdate(wordDocTypeInfo);
        return ApiResponse.success(wordDocTypeInfo.getId());
    }

    /*
    * 修改基本类型的基本信息，如果不存在则新增。
    * @param originalWordDocTypeInfo
    * @return ApiResponse<Long>
    * @description  <修改基本类型的基本信息，如果不存在则新增。>
    */
    @Override
    public ApiResponse<Long> addOrUpdateWordDocTypeInfo(WordDocTypeInfo originalWordDocTypeInfo) {
        // Fields are copied into a new object, so any values on the argument other than those
        // copied below are not saved.
        WordDocTypeInfo wordDocTypeInfo=new WordDocTypeInfo();
        //如果是更新，id为原本的id，如果是新增，生成一个新的id
        if (HussarUtils.isNotEmpty(originalWordDocTypeInfo.getId())) {
            wordDocTypeInfo.setId(originalWordDocTypeInfo.getId());
        } else {
            wordDocTypeInfo.setId(IdUtil.getSnowflakeNextId());
        }
        wordDocTypeInfo.setReportId(originalWordDocTypeInfo.getReportId());
        wordDocTypeInfo.setReportName(originalWordDocTypeInfo.getReportName());
        wordDocTypeInfo.setReportType(originalWordDocTypeInfo.getReportType());
        wordDocTypeInfo.setGroupId(originalWordDocTypeInfo.getGroupId());
        // parentReportId is carried over only when present, leaving it unset otherwise.
        if(HussarUtils.isNotEmpty(originalWordDocTypeInfo.getParentReportId())) {
            wordDocTypeInfo.setParentReportId(originalWordDocTypeInfo.getParentReportId());
        }
        saveOrUpdate(wordDocTypeInfo);
        return ApiResponse.success(wordDocTypeInfo.getId());
    }

    /*
    * <根据报告id删除数据>
    *
    * @param reportId
    * @return boolean
    * @description  <根据报告id删除数据>
    */
    @Override
    public boolean deleteByReportId(Long reportId) {
        // Only the first live record for the report is removed, by its primary key; the result is
        // true when that delete affects at least one row, and false when no live record exists.
        List<WordDocTypeInfo> docTypeInfoList = this.queryList(reportId);
        if (HussarUtils.isNotEmpty(docTypeInfoList)) {
            docTypeInfoList.get(0).setDelFlag("1");
            Long id = docTypeInfoList.get(0).getId();
            int deletedRows = wordDocTypeInfoMapper.deleteById(id);
            return deletedRows > 0;
        }
        return false;
    }

    /*
    * <批量获取文档类型信息>
    *
    * @param reportIds
    * @return java.util.List<com.garnedor.document.common.model.WordDocTypeInfo>
    * @description  <批量获取文档类型信息>
    */
    @Override
    public List<WordDocTypeInfo> getListByReportIds(List<Long> reportIds) {
        // A null or empty id list returns a new empty list without querying, which also avoids
        // building an IN clause with no values.
        if(HussarUtils.isNotEmpty(reportIds)){
            LambdaQueryWrapper<WordDocTypeInfo> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.in(WordDocTypeInfo::getReportId, reportIds).eq(HussarDelflagEntity::getDelFlag, "0");
            return baseMapper.selectList(queryWrapper);
        }
        return new ArrayList<>();
    }
    
    /**
    * <获取文档类型信息>
    *
    * @param reportId
    * @return com.garnedor.document.common.model.WordDocTypeInfo
    * @description  <获取文档类型信息>
    */
    @Override
    public WordDocTypeInfo getInfoByReportId(Long reportId) {
        LambdaQueryWrapper<WordDocTypeInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordDocTypeInfo::getReportId,reportId).eq(HussarDelflagEntity::getDelFlag, "0");
        List<WordDocTypeInfo> docTypeInfoList = baseMapper.selectList(queryWrapper);
        // Returns null when the report has no live record, and the first one when there are
        // several.
        if(HussarUtils.isEmpty(docTypeInfoList)){
            return null;
        }
        return docTypeInfoList.get(0);
    }

    /**
     * <复制一份报表类型和分组信息，其中oldDocId：原文档id，newDocId：复制后的id，typeCode如果无法获取，使用defaultTypeCode>
     *
     * @param oldDocId
     * @param newDocId
     * @param defaultTypeCode
     * @param groupId
     * @param parentModelId
     * @return java.lang.Long
     * @description  <复制一份报表类型和分组信息，其中oldDocId：原文档id，newDocId：复制后的id，typeCode如果无法获取，使用defaultTypeCode>
     */
    public Long copyWordTypeInfo(Long oldDocId, Long newDocId, int defaultTypeCode, Long groupId,Long parentModelId) {
        // Name and type come from the source report's first live record; without one the default
        // name and defaultTypeCode are used.
        List<WordDocTypeInfo> docTypeInfoList = this.queryList(oldDocId);
        String modelName = WORD_EMPTY_MODEL_NAME_DEFAULT;
        int typeCode = defaultTypeCode;
        if (HussarUtils.isNotEmpty(docTypeInfoList)) {
            modelName = docTypeInfoList.get(0).getReportName();
            typeCode = docTypeInfoList.get(0).getReportType();
        }
        // No id is set, so the overload taking a record assigns a fresh snowflake id, and that new
        // id is what this method returns.
        WordDocTypeInfo wordDocTypeInfo = new WordDocTypeInfo();
        wordDocTypeInfo.setReportId(newDocId);
        wordDocTypeInfo.setReportName(modelName);
        wordDocTypeInfo.setReportType(typeCode);
        wordDocTypeInfo.setGroupId(groupId);
        wordDocTypeInfo.setParentReportId(parentModelId);
        return this.addOrUpdateWordDocTypeInfo(wordDocTypeInfo).getData();
    }


    /**
     * 验证用户输入的分组ID是否有效
     * @param docGroupId 用户输入的分组ID字符串
     * @param originalDocGroupId 原始的分组ID
     * @return 验证后的分组ID
     */
    public Long validateGroupId(String docGroupId, Long originalDocGroupId) {

        Long groupId;

        // A non-empty string must parse as a long and name a live group, otherwise a
        // RuntimeException is thrown: "abc" fails on format, and "12" passes only if group 12
        // exists with delFlag "0".
        if (HussarUtils.isNotEmpty(docGroupId)) {
            try {
                groupId = Long.parseLong(docGroupId);
            } catch (NumberFormatException e) {
                throw new RuntimeException("分组ID格式错误，必须为数字类型");
            }

            // 验证分组ID是否存在于数据库中
            if (!isGroupIdExists(groupId)) {
                throw new RuntimeException("分组ID不存在：" + groupId);
            }
        } else {
            // An empty or null input keeps the original group id unchanged, which may itself be
            // null.
            groupId = originalDocGroupId;
        }

        return groupId;
    }

    /**
     * 验证分组ID是否存在于数据库中
     * @param groupId 分组ID
     * @return 如果分组ID存在，则返回true，否则返回false
     */
    private boolean isGroupIdExists(Long groupId){
        // A null id is treated as not existing without touching the database.
        if (groupId == null) {
            return false;
        }

        // Counts live rows with this id; a failing query is printed and reported as not existing,
        // so validateGroupId then throws the not-found error.
        try {
            LambdaQueryWrapper<WordModelGroupInfo> queryWrapper= new  LambdaQueryWrapper<>();
            queryWrapper.eq(WordModelGroupInfo::getId, groupId).eq(HussarDelflagEntity::getDelFlag, "0");
            return wordModelGroupInfoMapper.selectCount(queryWrapper) > 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

}
