/*
 * Each method looks up the configured storage strategy on every call and delegates to it, so the
 * configured backend decides where detail contents and saved versions live. Writes wrap the
 * content in a WordDocumentVo whose extendId carries the record id and whose docId links the
 * record to its document. Reads return the strategy's results, turned into maps where several
 * records are fetched.
 */
package com.garnedor.document.word.utils;

import com.garnedor.document.common.storage.DocumentStorageStrategy;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.common.vo.WordDocumentVo;
import com.garnedor.document.word.model.WordEditSavedVersion;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 文档保存工具
 */
public class DocStorageUtil {

    private static final Logger logger = LoggerFactory.getLogger(DocStorageUtil.class);

    /**
     * 通过配置，获取文档
     * @param id detailId
     */
    public static String getWordEditorDetailById(String id) {
        DocumentStorageStrategy docStorageStrategyByConfig = DocumentStorageConfigUtil.getDocStorageStrategyByConfig();
        return docStorageStrategyByConfig.getWordEditorDetailById(id);
    }

    /**
     * 新增或修改文档内容
     */
    public static String saveOrUpdateDoc(WordEditorDetails wordEditorDetails) {
        DocumentStorageStrategy docStorageStrategyByConfig = DocumentStorageConfigUtil.getDocStorageStrategyByConfig();
        WordDocumentVo wordDocumentVo = new WordDocumentVo();
        wordDocumentVo.setContent(wordEditorDetails.getDetailContent());
        // A missing id is filled with a snowflake id on the passed entity itself, so the caller
        // sees the id the content was stored under.
        if (HussarUtils.isEmpty(wordEditorDetails.getId())) {
            wordEditorDetails.setId(IdUtil.getSnowflakeNextId());
        }
        String editorDetailsId = wordEditorDetails.getId().toString();
        wordDocumentVo.setExtendId(editorDetailsId);
        // Without a docId the field stays unset on the value object.
        if (HussarUtils.isNotEmpty(wordEditorDetails.getDocId())) {
            wordDocumentVo.setDocId(wordEditorDetails.getDocId().toString());
        }
        return docStorageStrategyByConfig.saveOrUpdateDetails(wordDocumentVo);
    }

    /**
     * 删除文档内容
     */
    public static boolean deleteById(String id) {
        DocumentStorageStrategy docStorageStrategyByConfig = DocumentStorageConfigUtil.getDocStorageStrategyByConfig();
        return docStorageStrategyByConfig.deleteDetailsById(id);
    }

    /**
     * 拆分文档，一次性获取所有文档内容
     * @return key detailId:value detailContent
     */
    public static Map<Long, String> getWordEditorDetailsByIds(List<Long> detailIds) {
        DocumentStorageStrategy docStorageStrategyByConfig = DocumentStorageConfigUtil.getDocStorageStrategyByConfig();
        Map<Long, String> detailContentMap = new HashMap<>();
        // Makes one strategy lookup per id, in list order. Whatever comes back, including null, is
        // stored, and a repeated id keeps the later lookup.
        for (Long detailId : detailIds) {
            String detailContent = docStorageStrategyByConfig.getWordEditorDetailById(detailId.toString());
            detailContentMap.put(detailId, detailContent);
        }
        return detailContentMap;
    }

    /**
     * 新增保存版本记录
     */
    public static boolean insertOrUpdateSavedVersion(WordEditSavedVersion wordEditSavedVersion) {
        DocumentStorageStrategy docStorageStrategyByConfig = DocumentStorageConfigUtil.getDocStorageStrategyByConfig();
        WordDocumentVo wordDocumentVo = new WordDocumentVo();
        // String.valueOf passes a null docId on as the text "null", while a null getId fails at
        // toString.
        wordDocumentVo.setDocId(String.valueOf(wordEditSavedVersion.getDocId()));
        wordDocumentVo.setContent(wordEditSavedVersion.getDetailContent());
        wordDocumentVo.setExtendId(wordEditSavedVersion.getId().toString());
        String versionId = docStorageStrategyByConfig.insertOrUpdateSavedVersion(wordDocumentVo);
        // Success means the strategy returned a non-empty version id.
        return HussarUtils.isNotEmpty(versionId);
    }
    
    /**
     * 查询保存版本记录
     */
    public static String getWordSavedVersionById(String id) {
        DocumentStorageStrategy docStorageStrategyByConfig = DocumentStorageConfigUtil.getDocStorageStrategyByConfig();
        return docStorageStrategyByConfig.getSavedVersionById(id);
    }

    /**
     * 查询保存版本记录
     */
    public static Map<String, String> getWordSavedVersionByDocId(Long docId) {
        DocumentStorageStrategy docStorageStrategyByConfig = DocumentStorageConfigUtil.getDocStorageStrategyByConfig();
        List<WordDocumentVo> savedVersions = docStorageStrategyByConfig.getSavedVersionByDocId(docId.toString());
        // Keyed by each version's extendId, the version id that the strategies return. When two
        // versions share it, the one earlier in the returned list is kept.
        return savedVersions.stream().collect(Collectors.toMap(
                WordDocumentVo::getExtendId,
                WordDocumentVo::getContent,
                (existing, replacement) -> existing,
                HashMap::new
        ));
    }

    /**
     * 删除保存版本记录
     */
    public static boolean deleteWordSavedVersionById(String versionId) {
        DocumentStorageStrategy docStorageStrategyByConfig = DocumentStorageConfigUtil.getDocStorageStrategyByConfig();
        return docStorageStrategyByConfig.deleteSavedVersionById(versionId);
    }

}
