/*
 * Service for WordContentFileInfo records that adds a lookup by document id to the HussarService
 * base.
 */
package com.garnedor.document.word.service;

import com.garnedor.document.word.model.WordContentFileInfo;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;

/**
 * 正文文件信息服务类
 * 
 */
public interface WordContentFileInfoService extends HussarService<WordContentFileInfo> {

    /**
     * Takes the document id as a String, not a Long.
     */
    List<WordContentFileInfo> getListByDocId(String docId);

}
