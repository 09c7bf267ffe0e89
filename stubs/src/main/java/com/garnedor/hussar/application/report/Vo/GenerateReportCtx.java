/*
 * Stand-in for the host platform's context of generating a report's data (com.garnedor.hussar):
 * the design and workbook, the users' data sets, loop areas, run parameters, sheets to load,
 * data-set results, sort, filter, render options and theme.
 */
package com.garnedor.hussar.application.report.Vo;

import com.garnedor.hussar.application.dataset.Dto.DataSetCommonParamDto;
import com.garnedor.hussar.application.dataset.Dto.DataSetExecuteDto;
import com.garnedor.hussar.application.excel.Dto.ThemeStyleDto;
import com.garnedor.hussar.application.excel.Vo.IWorkbookData;
import com.garnedor.hussar.application.excel.model.ExcelRenderCtx;

import java.util.List;
import java.util.Map;

public class GenerateReportCtx {
    private String designInformation;
    private String usersDataset;
    private IWorkbookData workbookData;
    private List<Map<String, String>> loopAreas;
    private Map<String, List<DataSetCommonParamDto>> dataSetCommonParamConfig;
    private List<String> loadSheetIds;
    private Map<String, List<DataSetExecuteDto>> dataSetExecuteVOMap;
    private List<Map<String, Object>> sort;
    private List<Map<String, Object>> filter;
    private ExcelRenderCtx excelRenderCtx;
    private ThemeStyleDto themeStyleDto;

    public String getDesignInformation() {
        return designInformation;
    }

    public void setDesignInformation(String designInformation) {
        this.designInformation = designInformation;
    }

    public void setUsersDataset(String usersDataset) {
        this.usersDataset = usersDataset;
    }

    public void setWorkbookData(IWorkbookData workbookData) {
        this.workbookData = workbookData;
    }

    public void setLoopAreas(List<Map<String, String>> loopAreas) {
        this.loopAreas = loopAreas;
    }

    public void setDataSetCommonParamConfig(Map<String, List<DataSetCommonParamDto>> dataSetCommonParamConfig) {
        this.dataSetCommonParamConfig = dataSetCommonParamConfig;
    }

    public void setLoadSheetIds(List<String> loadSheetIds) {
        this.loadSheetIds = loadSheetIds;
    }

    public void setDataSetExecuteVOMap(Map<String, List<DataSetExecuteDto>> dataSetExecuteVOMap) {
        this.dataSetExecuteVOMap = dataSetExecuteVOMap;
    }

    public void setSort(List<Map<String, Object>> sort) {
        this.sort = sort;
    }

    public void setFilter(List<Map<String, Object>> filter) {
        this.filter = filter;
    }

    public void setExcelRenderCtx(ExcelRenderCtx excelRenderCtx) {
        this.excelRenderCtx = excelRenderCtx;
    }

    public void setThemeStyleDto(ThemeStyleDto themeStyleDto) {
        this.themeStyleDto = themeStyleDto;
    }
}
