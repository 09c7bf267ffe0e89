/*
 * Carries the state of one spreadsheet sheet as a plain bean: identity and display attributes,
 * cell contents in two shapes, layout settings in a nested SheetConfig, selections, conditional
 * formats, images and inline rich text. Every getter returns the stored field itself, so a caller
 * that adds to a returned list or map changes this sheet directly. Some collections start empty
 * and others start null, so code reading a sheet must check for null on the ones without a
 * default.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellInlineText;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.image.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuckySheet {

    private String name;
    private String color;
    /**
     * index and order are held as strings, while status and hide are ints that default to 0.
     */
    private String index;
    private int status;
    private String order;
    private int hide;
    /**
     * row and column default to 0 until set, and nothing here ties them to the sizes of celldata
     * or data.
     */
    private int row;
    private int column;
    private int defaultRowHeight;
    private int defaultColWidth;
    /**
     * Starts as an empty list, so getCelldata never returns null unless setCelldata is given null.
     */
    private List<CellData> celldata = new ArrayList<>();
    /**
     * Each sheet gets a fresh SheetConfig with its own empty maps, and setConfig replaces it
     * outright.
     */
    private SheetConfig config = new SheetConfig();
    /**
     * Rows of cells as nested lists; unlike celldata, this field starts null.
     */
    private List<List<CellData>> data;
    private int scrollLeft;
    private int scrollTop;
    /**
     * These two lists start null, as do frozen, chart and images below.
     */
    private List<SheetSelectSave> luckysheet_select_save;
    private List<SheetConditionFormat> luckysheet_conditionformat_save;
    /**
     * Values are untyped Objects, so readers must cast whatever was stored under each key.
     */
    private Map<String, Object> frozen;
    /**
     * chart reuses SheetSelectSave, the same element type as the selection list.
     */
    private List<SheetSelectSave> chart;
    private Map<String, ImageInfo> images;
    /**
     * visibledatarow and visibledatacolumn start as empty lists rather than null, unlike the list
     * fields above.
     */
    private List<Integer> visibledatarow = new ArrayList<>();
    private List<Integer> visibledatacolumn = new ArrayList<>();
    /**
     * ch_width and rh_height are primitive ints, so an unset value reads as 0.
     */
    private int ch_width;
    private int rh_height;
    private String load;
    private PageConfig pageConfig;
    /**
     * A boxed Integer, so null, meaning never set, stays distinct from an explicit 0.
     */
    private Integer showGridLines;
    private Hyperlink hyperlink;
    /**
     * Starts as an empty HashMap in which each string key maps to a list of CellInlineText
     * entries.
     */
    private Map<String, List<CellInlineText>> htmlData = new HashMap<>();
    private DataVerification dataVerification;
    /**
     * A primitive float, so a sheet that was never given a zoom reports 0.0.
     */
    private float zoomRatio;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getDefaultRowHeight() {
        return defaultRowHeight;
    }

    public void setDefaultRowHeight(int defaultRowHeight) {
        this.defaultRowHeight = defaultRowHeight;
    }

    public int getDefaultColWidth() {

        return defaultColWidth;
    }

    public void setDefaultColWidth(int defaultColWidth) {
        this.defaultColWidth = defaultColWidth;
    }

    /**
     * Returns the live list rather than a copy, so additions made through it land in this sheet.
     */
    public List<CellData> getCelldata() {
        return celldata;
    }

    public void setCelldata(List<CellData> celldata) {
        this.celldata = celldata;
    }

    public SheetConfig getConfig() {
        return config;
    }

    /**
     * Accepts null, after which getConfig returns null instead of the default instance.
     */
    public void setConfig(SheetConfig config) {
        this.config = config;
    }

    public List<List<CellData>> getData() {
        return data;
    }

    public void setData(List<List<CellData>> data) {
        this.data = data;
    }

    public int getScrollLeft() {
        return scrollLeft;
    }

    public void setScrollLeft(int scrollLeft) {
        this.scrollLeft = scrollLeft;
    }

    public int getScrollTop() {
        return scrollTop;
    }

    public void setScrollTop(int scrollTop) {
        this.scrollTop = scrollTop;
    }

    public List<SheetSelectSave> getLuckysheet_select_save() {
        return luckysheet_select_save;
    }

    public void setLuckysheet_select_save(List<SheetSelectSave> luckysheet_select_save) {
        this.luckysheet_select_save = luckysheet_select_save;
    }

    public List<SheetConditionFormat> getLuckysheet_conditionformat_save() {
        return luckysheet_conditionformat_save;
    }

    public void setLuckysheet_conditionformat_save(List<SheetConditionFormat> luckysheet_conditionformat_save) {
        this.luckysheet_conditionformat_save = luckysheet_conditionformat_save;
    }

    /**
     * The same map object is returned, so edits through it change this sheet's frozen settings.
     */
    public Map<String, Object> getFrozen() {
        return frozen;
    }

    public void setFrozen(Map<String, Object> frozen) {
        this.frozen = frozen;
    }

    public List<SheetSelectSave> getChart() {
        return chart;
    }

    public void setChart(List<SheetSelectSave> chart) {
        this.chart = chart;
    }

    public Map<String, ImageInfo> getImages() {
        return images;
    }

    public void setImages(Map<String, ImageInfo> images) {
        this.images = images;
    }

    public List<Integer> getVisibledatarow() {
        return visibledatarow;
    }

    public void setVisibledatarow(List<Integer> visibledatarow) {
        this.visibledatarow = visibledatarow;
    }

    public List<Integer> getVisibledatacolumn() {
        return visibledatacolumn;
    }

    public void setVisibledatacolumn(List<Integer> visibledatacolumn) {
        this.visibledatacolumn = visibledatacolumn;
    }

    public int getCh_width() {
        return ch_width;
    }

    public void setCh_width(int ch_width) {
        this.ch_width = ch_width;
    }

    public int getRh_height() {
        return rh_height;
    }

    public void setRh_height(int rh_height) {
        this.rh_height = rh_height;
    }

    public String getLoad() {
        return load;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public PageConfig getPageConfig() {
        return pageConfig;
    }

    public void setPageConfig(PageConfig pageConfig) {
        this.pageConfig = pageConfig;
    }

    public Integer getShowGridLines() {
        return showGridLines;
    }

    public void setShowGridLines(Integer showGridLines) {
        this.showGridLines = showGridLines;
    }

    public Hyperlink getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(Hyperlink hyperlink) {
        this.hyperlink = hyperlink;
    }

    /**
     * Returns the live map, so callers may put entries into it directly.
     */
    public Map<String, List<CellInlineText>> getHtmlData() {
        return htmlData;
    }

    public void setHtmlData(Map<String, List<CellInlineText>> htmlData) {
        this.htmlData = htmlData;
    }

    public DataVerification getDataVerification() {
        return dataVerification;
    }

    public void setDataVerification(DataVerification dataVerification) {
        this.dataVerification = dataVerification;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public void setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }
}
