/*
 * Serializable request for merging documents into a target document and generating a report from
 * input parameters. It also carries a save flag, a paging-seal flag and a list of child document
 * areas to hide. Its maps and list have no initializer, so they stay null until set, while isSave
 * starts true and isHidePagingSeal starts false.
 */
package com.garnedor.document.api.dto.generateReport;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 合并文档并生成报表请求参数
 * </p>
 *
 */
public class CombineDocGenerateReportRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 合并文档id列表<syscode appId, 文档id>
	 */
	private Map<String, String> mergeDocIds;
	
	/**
	 * 目标文档id
	 */
	private Long targetDocId;
	
	/**
	 * 入参Map<表达式,入参值>
	 */
	private Map<String, Object> inputParams;
	
	/**
	 * 是否保存到数据库 保存true 不保存false
	 */
    private Boolean isSave = true;

    /**
     * 合并方式是否开启隐藏文档分页印章
     */
    private Boolean isHidePagingSeal = false;

	/**
	 * 隐藏其他文档区域名称，合并方式:0，1 生效
	 */
    private List<String> hiddenChildDocNames;

	/**
	 * 合并文档id列表<syscode appId, 文档id>
	 */
	public Map<String, String> getMergeDocIds() {
		// Returns null when no map has been set, so callers that iterate it need a null check.
		return mergeDocIds;
	}

	public void setMergeDocIds(Map<String, String> mergeDocIds) {
		this.mergeDocIds = mergeDocIds;
	}

	/**
	 * 目标文档id
	 */
	public Long getTargetDocId() {
		return targetDocId;
	}

	public void setTargetDocId(Long targetDocId) {
		this.targetDocId = targetDocId;
	}

	/**
	 * 入参Map<表达式,入参值>
	 */
	public Map<String, Object> getInputParams() {
		return inputParams;
	}

	public void setInputParams(Map<String, Object> inputParams) {
		this.inputParams = inputParams;
	}

	/**
	 * 是否保存到数据库 保存true 不保存false
	 */
	public Boolean getIsSave() {
		// Boxed flag that defaults to true; setting null makes this getter return null.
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
	 * 隐藏其他文档区域名称，合并方式:0，1 生效
	 */
	public List<String> getHiddenChildDocNames() {
		return hiddenChildDocNames;
	}

	public void setHiddenChildDocNames(List<String> hiddenChildDocNames) {
		this.hiddenChildDocNames = hiddenChildDocNames;
	}
}
