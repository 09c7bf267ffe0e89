package com.garnedor.document.common.storage;

import com.garnedor.document.common.vo.WordDocumentVo;

import java.util.List;

/**
*
* FileName: DocumentStorageStrategy
* Description: word 文档存储策略
* 
*
*/
public interface DocumentStorageStrategy {

    /**
     * 文档编辑器加载
     * @param docId 文档id
     * @return /
     */
    public String getWordEditorDetailById( String docId);

    /**
     * Saves or updates the editor details carried by the value object. Each implementation decides
     * what the returned string holds.
     */
    public String saveOrUpdateDetails(WordDocumentVo wordDocumentVo);

    /**
    * word文档编辑器信息删除
    * @param docId docId
    * @return 删除结果
    */
    public boolean deleteDetailsById(String docId);


    /**
     * 新增或更新文档历史表
     */
    public String insertOrUpdateSavedVersion(WordDocumentVo wordDocumentVo);

    /**
     * 文档版本管理加载
     */
    public String getSavedVersionById(String id);

    /**
     * 获取全部的历史记录
     */
    public List<WordDocumentVo> getSavedVersionByDocId(String docId);

    /**
     * Removes a saved version. The parameter is named docId, while getSavedVersionById takes an
     * id.
     */
    public boolean deleteSavedVersionById(String docId);
}
