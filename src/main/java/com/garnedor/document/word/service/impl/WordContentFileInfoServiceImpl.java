/*
 * Lists the content-file info rows of one Word document. It returns an empty list for an empty id;
 * otherwise it parses the id to a long and runs a lambda query that matches on the docId column.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garnedor.document.word.dao.WordContentFileInfoMapper;
import com.garnedor.document.word.model.WordContentFileInfo;
import com.garnedor.document.word.service.WordContentFileInfoService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * word文档内容文件信息表 服务实现类
 * </p>
 *
 */
@Service("com.garnedor.document.word.service.impl.WordContentFileInfoServiceImpl")
@HussarTokenDs
public class WordContentFileInfoServiceImpl extends HussarServiceImpl<WordContentFileInfoMapper, WordContentFileInfo> implements WordContentFileInfoService {

    @Override
    public List<WordContentFileInfo> getListByDocId(String docId) {
        // An empty docId returns an immutable empty list without touching the database.
        if (HussarUtils.isEmpty(docId)){
            return Collections.emptyList();
        }
        QueryWrapper<WordContentFileInfo> qw = new QueryWrapper();
        // docId must be numeric: Long.parseLong throws NumberFormatException for input such as
        // "abc", and that exception is not caught here.
        qw.lambda().eq(WordContentFileInfo::getDocId,Long.parseLong(docId));
        return this.list(qw);
    }
}
