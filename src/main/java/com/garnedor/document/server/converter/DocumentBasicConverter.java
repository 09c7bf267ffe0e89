/*
 * Copies data field by field between the public API DTOs and the older common, word and report
 * types used by the existing services, so neither side depends on the other's classes. Each method
 * handles one direction. The toLegacy methods build the types the older code consumes, and the
 * fromLegacy methods build the API types returned to callers. The tree-shaped structures, editor
 * details and document-type items, are converted recursively through their child lists. Null
 * inputs mostly produce null, but the page and list methods return defaults or empty collections
 * instead.
 */
package com.garnedor.document.server.converter;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.api.dto.basic.DocumentDetailsVo;
import com.garnedor.document.api.dto.basic.DocumentSaveDetailsVo;
import com.garnedor.document.api.dto.basic.WordDocTypeInfoQueryParamVo;
import com.garnedor.document.api.dto.basic.WordEditorDetailsVo;
import com.garnedor.document.api.dto.common.PageDto;
import com.garnedor.document.common.dto.DocumentSaveDetailsDto;
import com.garnedor.document.common.vo.WordDocTypeInfoVo;
import com.garnedor.document.excel.tools.common.vo.ExcelSignatureVo;
import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.hussar.application.report.Dto.SignatureDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 标准对象和历史对象之间的显式转换。
 */
public class DocumentBasicConverter {

    /**
     * api的型->commons的型【给commons用，不给外部用】
     */
    public Page<com.garnedor.document.common.vo.WordDocTypeInfoQueryParamVo> toLegacyQueryPage(PageDto<WordDocTypeInfoQueryParamVo> source) {
        // A null page turns into page 1 with a size of 10 and no records, so the caller still gets
        // a usable page query.
        if (source == null) {
            return new Page<>(1L, 10L);
        }
        // Only current and size are carried into the new page, and total is not copied. Each
        // record is reduced to its group id by toLegacyQueryParam.
        Page<com.garnedor.document.common.vo.WordDocTypeInfoQueryParamVo> target = new Page<>(source.getCurrent(), source.getSize());
        // When the record list is null, the page keeps its own default records.
        if (source.getRecords() != null) {
            target.setRecords(source.getRecords().stream()
                    .map(this::toLegacyQueryParam)
                    .collect(Collectors.toList()));
        }
        return target;
    }

    /**
     * commons的型->api的型，api定义给外部用
     */
    public PageDto<com.garnedor.document.api.dto.basic.WordDocTypeInfoVo> fromLegacyPage(Page<WordDocTypeInfoVo> source) {
        // Unlike toLegacyQueryPage, a null page here gives null rather than a default page.
        if (source == null) {
            return null;
        }
        PageDto<com.garnedor.document.api.dto.basic.WordDocTypeInfoVo> target = new PageDto<>();
        target.setCurrent(source.getCurrent());
        target.setSize(source.getSize());
        target.setTotal(source.getTotal());
        // A null record list becomes an empty list, so API callers never see null records on a
        // returned page.
        target.setRecords(source.getRecords() == null
                ? Collections.emptyList()
                : source.getRecords().stream()
                .map(this::fromLegacyListItem)
                .collect(Collectors.toList()));
        return target;
    }

    /**
     * Copies id, group, name, type and the free-form param. Fields that exist only on one side are
     * not carried over.
     */
    public DocumentSaveDetailsDto toLegacySaveDetails(com.garnedor.document.api.dto.basic.DocumentSaveDetailsDto source) {
        if (source == null) {
            return null;
        }
        DocumentSaveDetailsDto target = new DocumentSaveDetailsDto();
        target.setDocId(source.getDocId());
        target.setGroupId(source.getGroupId());
        target.setDocName(source.getDocName());
        target.setDocType(source.getDocType());
        target.setParam(source.getParam());
        return target;
    }

    /**
     * The legacy result value is copied onto the API object together with the identifying fields.
     */
    public DocumentSaveDetailsVo fromLegacySaveDetails(com.garnedor.document.common.vo.DocumentSaveDetailsVo source) {
        if (source == null) {
            return null;
        }
        DocumentSaveDetailsVo target = new DocumentSaveDetailsVo();
        target.setDocId(source.getDocId());
        target.setGroupId(source.getGroupId());
        target.setDocName(source.getDocName());
        target.setDocType(source.getDocType());
        target.setResult(source.getResult());
        return target;
    }

    public DocumentDetailsVo fromLegacyDocumentDetails(com.garnedor.document.common.vo.DocumentDetailsVo source) {
        if (source == null) {
            return null;
        }
        DocumentDetailsVo target = new DocumentDetailsVo();
        target.setId(source.getId());
        target.setDocumentName(source.getDocumentName());
        target.setType(source.getType());
        target.setContent(source.getContent());
        target.setExtendResult(source.getExtendResult());
        return target;
    }

    /**
     * Child details are converted by calling this same method on each child, so a nested tree
     * keeps its full depth and shape. A null child list leaves the target's child list unset
     * instead of setting it to an empty list.
     */
    public WordEditorDetailsVo fromLegacyWordEditorDetails(WordEditorDetails source) {
        if (source == null) {
            return null;
        }
        WordEditorDetailsVo target = new WordEditorDetailsVo();
        target.setId(source.getId());
        target.setDocId(source.getDocId());
        target.setDetailStatus(source.getDetailStatus());
        target.setDetailContent(source.getDetailContent());
        target.setDetailOptions(source.getDetailOptions());
        target.setExtendedInfo(source.getExtendedInfo());
        target.setModelName(source.getModelName());
        target.setCheckedTitleIds(source.getCheckedTitleIds());
        target.setCreateTime(source.getCreateTime());
        target.setLastTime(source.getLastTime());
        target.setCreator(source.getCreator());
        target.setLastEditor(source.getLastEditor());
        if (source.getChildDetails() != null) {
            target.setChildDetails(source.getChildDetails().stream()
                    .map(this::fromLegacyWordEditorDetails)
                    .collect(Collectors.toList()));
        }
        return target;
    }

    /**
     * This is the exact inverse of fromLegacyWordEditorDetails: it maps the same twelve fields
     * plus the children, recursing the same way.
     */
    public WordEditorDetails toLegacyWordEditorDetails(WordEditorDetailsVo source) {
        if (source == null) {
            return null;
        }
        WordEditorDetails target = new WordEditorDetails();
        target.setId(source.getId());
        target.setDocId(source.getDocId());
        target.setDetailStatus(source.getDetailStatus());
        target.setDetailContent(source.getDetailContent());
        target.setDetailOptions(source.getDetailOptions());
        target.setExtendedInfo(source.getExtendedInfo());
        target.setModelName(source.getModelName());
        target.setCheckedTitleIds(source.getCheckedTitleIds());
        target.setCreateTime(source.getCreateTime());
        target.setLastTime(source.getLastTime());
        target.setCreator(source.getCreator());
        target.setLastEditor(source.getLastEditor());
        if (source.getChildDetails() != null) {
            target.setChildDetails(source.getChildDetails().stream()
                    .map(this::toLegacyWordEditorDetails)
                    .collect(Collectors.toList()));
        }
        return target;
    }

    public WordEditorDetailsDto toLegacyWordEditorDetailsDto(com.garnedor.document.api.dto.basic.WordEditorDetailsDto source) {
        if (source == null) {
            return null;
        }
        WordEditorDetailsDto target = new WordEditorDetailsDto();
        target.setDetailsId(source.getDetailsId());
        // The nested editor details go through the recursive converter, so a null value stays
        // null. The other fields are set straight from the source getters.
        target.setWordEditorDetails(this.toLegacyWordEditorDetails(source.getWordEditorDetails()));
        target.setParams(source.getParams());
        target.setDatabindDetails(source.getDatabindDetails());
        target.setWordDataSet(source.getWordDataSet());
        target.setInterFaceName(source.getInterFaceName());
        target.setDatabindFieldNum(source.getDatabindFieldNum());
        return target;
    }

    /**
     * A null list gives an empty list, and null items are skipped. For example, three input items
     * with one null give two converted items.
     */
    public List<com.garnedor.document.api.dto.basic.SignatureDto> fromLegacySignatures(List<SignatureDto> source) {
        if (source == null) {
            return Collections.emptyList();
        }
        List<com.garnedor.document.api.dto.basic.SignatureDto> target = new ArrayList<>(source.size());
        for (SignatureDto item : source) {
            if (item == null) {
                continue;
            }
            com.garnedor.document.api.dto.basic.SignatureDto converted = new com.garnedor.document.api.dto.basic.SignatureDto();
            converted.setDrawingId(item.getDrawingId());
            converted.setSignatureId(item.getSignatureId());
            converted.setSignatureName(item.getSignatureName());
            converted.setIsSignature(item.getIsSignature());
            target.add(converted);
        }
        return target;
    }

    /**
     * Only the doc id and the signature map are carried across.
     */
    public ExcelSignatureVo toLegacySignatureVisibility(com.garnedor.document.api.dto.basic.ExcelSignatureVo source) {
        if (source == null) {
            return null;
        }
        ExcelSignatureVo target = new ExcelSignatureVo();
        target.setDocId(source.getDocId());
        target.setSignatureMap(source.getSignatureMap());
        return target;
    }

    /**
     * Only the group id survives. Every other query field on the API type is dropped, and a null
     * item maps to null inside the page records.
     */
    private com.garnedor.document.common.vo.WordDocTypeInfoQueryParamVo toLegacyQueryParam(WordDocTypeInfoQueryParamVo source) {
        if (source == null) {
            return null;
        }
        com.garnedor.document.common.vo.WordDocTypeInfoQueryParamVo target = new com.garnedor.document.common.vo.WordDocTypeInfoQueryParamVo();
        target.setGroupId(source.getGroupId());
        return target;
    }

    /**
     * Child type infos are converted with this same method, so the whole tree of report types is
     * rebuilt. A null child list stays unset.
     */
    private com.garnedor.document.api.dto.basic.WordDocTypeInfoVo fromLegacyListItem(WordDocTypeInfoVo source) {
        if (source == null) {
            return null;
        }
        com.garnedor.document.api.dto.basic.WordDocTypeInfoVo target = new com.garnedor.document.api.dto.basic.WordDocTypeInfoVo();
        target.setId(source.getId());
        target.setReportId(source.getReportId());
        target.setReportName(source.getReportName());
        target.setReportType(source.getReportType());
        target.setGroupId(source.getGroupId());
        target.setCreateTime(source.getCreateTime());
        target.setLastTime(source.getLastTime());
        target.setCreator(source.getCreator());
        target.setCreatorDesc(source.getCreatorDesc());
        target.setLastEditor(source.getLastEditor());
        target.setLastEditorDesc(source.getLastEditorDesc());
        target.setParentReportId(source.getParentReportId());
        if (source.getChildTypeInfo() != null) {
            target.setChildTypeInfo(source.getChildTypeInfo().stream()
                    .map(this::fromLegacyListItem)
                    .collect(Collectors.toList()));
        }
        return target;
    }
}
