/*
 * Holds the root bind node's attributes: the id of the data set the whole template binds to, and
 * the list of input parameters. RootNode owns one instance, which starts empty and is replaced
 * when its setter runs.
 */
package com.garnedor.document.data.build.binddata.attr;

import com.garnedor.document.data.invocation.model.DocumentParamModel;

import java.io.Serializable;
import java.util.List;

/**
 * 根节点属性
 *
 */
public class RootBindAttrs implements Serializable {

	/**
	 * 模板所对应的绑定数据集id
	 */
	private String bindWordDataSetId;

	/**
	 *入参
	 */
	private List<DocumentParamModel> pageParams;

	public List<DocumentParamModel> getPageParams() {
		return pageParams;
	}

	public void setBindWordDataSetId(String bindWordDataSetId) {
		this.bindWordDataSetId = bindWordDataSetId;
	}

	public String getBindWordDataSetId() {
		return bindWordDataSetId;
	}

	/**
	 * Stores the list as given, without copying it; null means no parameters were supplied.
	 */
	public void setPageParams(List<DocumentParamModel> pageParams) {
		this.pageParams = pageParams;
	}
}
