/*
 * Builds DocumentSplitVo views and trees of them. The two-argument of copies template fields from
 * a WordModelInfo and content fields from a WordEditorDetails into one view. The four-argument of
 * builds the parent the same way, then adds one child view for each pairing of a child template
 * with a detail whose id equals the template's detailsId as a Long.
 */
package com.garnedor.document.word.utils;

import com.garnedor.document.common.vo.DocumentSplitVo;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 美化拆分结果类
 */
public class DocumentSplitOfUtil {

    private static Logger logger =  LoggerFactory.getLogger(DocumentSplitOfUtil.class);
    /**
     * 组装文档拆分结果
     * @param parentDocument  父文档（模板）
     * @param parentDocumentDetail 父文档详情
     * @param wordModelInfos 子文档（模板）
     * @param wordEditorDetails 子文档详情
     */
    public static DocumentSplitVo of(WordModelInfo parentDocument, WordEditorDetails parentDocumentDetail,
                                     List<WordModelInfo> wordModelInfos, List<WordEditorDetails> wordEditorDetails){

        // Nested loops compare every child template with every detail. A template with no
        // detailsId or no matching detail is left out, and one that matches several details yields
        // several children. childDocument is set only when wordModelInfos is non-empty; an empty
        // wordEditorDetails then leaves it an empty list.
        DocumentSplitVo documentSplitVo = of(parentDocument,parentDocumentDetail);
        if(HussarUtils.isNotEmpty(wordModelInfos)){
            List<DocumentSplitVo> child = new ArrayList<>();
            for(WordModelInfo wordModelInfo:wordModelInfos){
                if(HussarUtils.isNotEmpty(wordModelInfo)){
                    logger.info("子文档id:{}",wordModelInfo.getId());
                    if(HussarUtils.isNotEmpty(wordEditorDetails)){
                        if(HussarUtils.isNotEmpty(wordModelInfo.getDetailsId())){
                            for(WordEditorDetails wordEditorDetail:wordEditorDetails){
                                if(HussarUtils.isNotEmpty(wordEditorDetail)){
                                    Long detailsId = Long.valueOf(wordModelInfo.getDetailsId());
                                    // Long.equals holds only when the detail's id is a Long of the
                                    // same value.
                                    if(HussarUtils.isNotEmpty(detailsId)&&detailsId.equals(wordEditorDetail.getId())){
                                        logger.info("子详情id:{}", wordEditorDetail.getId());
                                        child.add(of(wordModelInfo,wordEditorDetail));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            documentSplitVo.setChildDocument(child);
        }
        return documentSplitVo;

    }

    /**
     * 组装文档拆分结果
     * @param parentDocument 父文档（模板）
     * @param parentDocumentDetail 父文档详情
     */
    public static DocumentSplitVo of(WordModelInfo parentDocument,WordEditorDetails parentDocumentDetail) {
        // Either argument may be null; the fields that argument would supply then stay unset. The
        // view's id and detailsId come from the template, not from the detail.
        DocumentSplitVo documentSplitVo = new DocumentSplitVo();
        if(HussarUtils.isNotEmpty(parentDocument)){
            documentSplitVo.setId(parentDocument.getId());
            documentSplitVo.setModelCode(parentDocument.getModelCode());
            documentSplitVo.setModelName(parentDocument.getModelName());
            documentSplitVo.setGroupId(parentDocument.getGroupId());
            documentSplitVo.setModelVersion(parentDocument.getModelVersion());
            documentSplitVo.setModelStatus(parentDocument.getModelStatus());
            documentSplitVo.setEditStatus(parentDocument.getEditStatus());
            documentSplitVo.setValidTime(parentDocument.getValidTime());
            documentSplitVo.setDetailsId(parentDocument.getDetailsId());
            documentSplitVo.setParentModelId(parentDocument.getParentModelId());
            documentSplitVo.setDelFlag(parentDocument.getDelFlag());
            documentSplitVo.setCreateTime(parentDocument.getCreateTime());
            documentSplitVo.setLastTime(parentDocument.getLastTime());
            documentSplitVo.setCreator(parentDocument.getCreator());
            documentSplitVo.setLastEditor(parentDocument.getLastEditor());
        }
        if(HussarUtils.isNotEmpty(parentDocumentDetail)){
            documentSplitVo.setDocId(parentDocumentDetail.getDocId());
            documentSplitVo.setDetailStatus(parentDocumentDetail.getDetailStatus());
            documentSplitVo.setDetailContent(parentDocumentDetail.getDetailContent());
            documentSplitVo.setDetailOptions(parentDocumentDetail.getDetailOptions());
            documentSplitVo.setExtendedInfo(parentDocumentDetail.getExtendedInfo());
        }
        return documentSplitVo;
    }
}
