/*
 * Top-level payload that combines a list of top filters, the workbook data and the loop areas.
 * Each field is exposed through a plain getter and setter with no default, so it stays null until
 * set.
 */
package com.garnedor.document.excel.tools.core.common.vo;

import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.excel.tools.core.common.vo.filter.TopFilter;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.util.List;

/**
 * 工作簿：最终样式使用数据
 *
 */
public class OverallStructureVo implements BaseEntity {


    /**
     * 顶部过滤器
     */
    private List<TopFilter> filter;

    /**
     * 工作簿数据
     */
    private IWorkbookDataVo workBook;
    
    /**
     * Elements are typed as Object, so nothing here restricts entries to LoopAreaVo; readers must
     * check or cast each one.
     */
    private List<Object> loopArea;

    public List<TopFilter> getFilter() {
        return filter;
    }

    public void setFilter(List<TopFilter> filter) {
        this.filter = filter;
    }

    public IWorkbookDataVo getWorkBook() {
        return workBook;
    }

    public void setWorkBook(IWorkbookDataVo workBook) {
        this.workBook = workBook;
    }

	public List<Object> getLoopArea() {
		return loopArea;
	}

	public void setLoopArea(List<Object> loopArea) {
		this.loopArea = loopArea;
	}
    
}
