/*
 * Serializable parameter object for combining documents into a target and generating a report from
 * a template, with a name and group id for the resulting document. Unlike the request type, its
 * maps and list start as empty collections and its two flags start as true and false. A freshly
 * built instance can therefore be read without null checks. Setters replace these values whole, so
 * passing null brings the null case back.
 */
package com.garnedor.document.api.dto.generateReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CombineDocGenerateReportFromTemplateParam implements Serializable {
	private static final long serialVersionUID = 1L;


	/**
	 * 目标文档Id
	 */
	private Long targetDocId;

	/**
	 * 需要合并的文档Id列表
	 */
	private Map<String, String> mergeDocIds = new HashMap<>();

	/**
	 * 入参Map
	 */
	private Map<String, Object> inputParams = new HashMap<String, Object>();

	/**
	 * 是否保存到数据库
	 */
	private Boolean isSave= true;

	/**
	 * 合并方式是否开启隐藏文档分页印章
	 */
	private Boolean isHidePagingSeal= false;

	/**
	 * 合并方式是否隐藏其他文档
	 */
	private List<String> hiddenChildDocNames = new ArrayList<>();

	/**
	 * 文档名称
	 */
	private String docName;

	/**
	 * 文档分组id
	 */
	private String docGroupId;

	/**
	 * 目标文档Id
	 */
	public Long getTargetDocId() {
		return targetDocId;
	}

	public void setTargetDocId(Long targetDocId) {
		this.targetDocId = targetDocId;
	}

	/**
	 * 需要合并的文档Id列表
	 */
	public Map<String, String> getMergeDocIds() {
		// Returns the field itself, not a copy, so callers that add entries change this parameter
		// object directly.
		return mergeDocIds;
	}

	public void setMergeDocIds(Map<String, String> mergeDocIds) {
		this.mergeDocIds = mergeDocIds;
	}

	/**
	 * 入参Map
	 */
	public Map<String, Object> getInputParams() {
		return inputParams;
	}

	public void setInputParams(Map<String, Object> inputParams) {
		this.inputParams = inputParams;
	}

	/**
	 * 是否保存到数据库
	 */
    public Boolean getIsSave() {
        // Boxed Boolean that defaults to true, but a setter call with null leaves it null, so
        // readers should check it before unboxing.
        return isSave;
    }

    public void setIsSave(Boolean isSave) {
        this.isSave = isSave;
    }

    /**
	 * 合并方式是否开启隐藏文档分页印章
	 */
    public Boolean getIsHidePagingSeal() {
        return isHidePagingSeal;
    }

    public void setIsHidePagingSeal(Boolean isHidePagingSeal) {
        this.isHidePagingSeal = isHidePagingSeal;
    }

    /**
	 * 合并方式是否隐藏其他文档
	 */
    public List<String> getHiddenChildDocNames() {
        return hiddenChildDocNames;
    }

    public void setHiddenChildDocNames(List<String> hiddenChildDocNames) {
        this.hiddenChildDocNames = hiddenChildDocNames;
    }

    /**
	 * 文档名称
	 */
    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    /**
	 * 文档分组id
	 */
    public String getDocGroupId() {
        return docGroupId;
    }

    public void setDocGroupId(String docGroupId) {
        this.docGroupId = docGroupId;
    }  
}
