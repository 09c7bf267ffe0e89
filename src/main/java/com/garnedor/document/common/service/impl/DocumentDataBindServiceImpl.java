/*
 * Stores and reads the data-binding record linked to a report document, one record looked up per
 * docId through MyBatis-Plus wrappers. copyDataBind builds on the other methods: it reads the old
 * document's binding with getDataBindById and writes a copy through insertOrUpdate.
 */
package com.garnedor.document.common.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.document.common.dao.DocDataBindInfoMapper;
import com.garnedor.document.common.model.DocDataBindInfo;
import com.garnedor.document.common.service.DocumentDataBindService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 数据绑定服务接口实现类
 */
@Service("com.garnedor.document.common.service.impl.DocumentDataBindServiceImpl")
@HussarTokenDs
public class DocumentDataBindServiceImpl extends HussarServiceImpl<DocDataBindInfoMapper, DocDataBindInfo> implements DocumentDataBindService {

    @Override
    public ApiResponse<Long> insertOrUpdate(DocDataBindInfo docDataBindInfo) {
        // 保存数据
        saveOrUpdate(docDataBindInfo);
        // The id is read from the same entity passed to saveOrUpdate, so the response carries the
        // key of the row that was inserted or updated.
        return ApiResponse.success(docDataBindInfo.getDataBindId());
    }

    @Override
    public ApiResponse<DocDataBindInfo> getDataBindById(Long docId) {
        LambdaQueryWrapper<DocDataBindInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(DocDataBindInfo::getDocId, docId);
        // With no matching row the response is a success holding null; MyBatis-Plus getOne with a
        // wrapper throws when more than one row matches.
        DocDataBindInfo docDataBindInfo = getOne(queryWrapper);
        return ApiResponse.success(docDataBindInfo);
    }

    @Override
    public ApiResponse<List<DocDataBindInfo>> getDataBindsInDocIds(List<Long> docIds) {
        if (HussarUtils.isNotEmpty(docIds)) {
            LambdaQueryWrapper<DocDataBindInfo> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.in(DocDataBindInfo::getDocId, docIds);
            List<DocDataBindInfo> docDataBindInfos = getBaseMapper().selectList(queryWrapper);
            return ApiResponse.success(docDataBindInfos);
        }
        // A null or empty id list returns null rather than a response object.
        return null;
    }

    public Long copyDataBind(Long oldDocId, Long newDocId) {
        ApiResponse<DocDataBindInfo> dataBindByIdAPI = getDataBindById(oldDocId);
        if (dataBindByIdAPI.isSuccess() && HussarUtils.isNotEmpty(dataBindByIdAPI.getData())
             && HussarUtils.isNotEmpty(newDocId)) {

            DocDataBindInfo dataBindInfo = dataBindByIdAPI.getData();
            DocDataBindInfo copyInfo = new DocDataBindInfo();
            // The new document id is used as both the binding id and the docId. Example: copying
            // from 10 to 20 saves a row keyed 20 for document 20, carrying doc 10's details, data
            // set and interface name.
            copyInfo.setDataBindId(newDocId);
            copyInfo.setDocId(newDocId);
            copyInfo.setDataBindDetails(dataBindInfo.getDataBindDetails());
            copyInfo.setWordDataSet(dataBindInfo.getWordDataSet());
            copyInfo.setInterFaceName(dataBindInfo.getInterFaceName());
            return insertOrUpdate(copyInfo).getData();
        }
        // Returns null when the old document has no binding or newDocId is empty.
        return null;
    }
}
