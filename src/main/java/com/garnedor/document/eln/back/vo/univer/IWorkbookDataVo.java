/*
 * Serializable workbook record. It holds sheets and styles in string-keyed maps, a sheet order
 * list, resources, custom data and identity fields. Two getters substitute defaults when the
 * stored value is null, empty or whitespace, so readers never see a blank locale or app version,
 * while the fields themselves keep whatever was set.
 */
package com.garnedor.document.eln.back.vo.univer;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class IWorkbookDataVo implements Serializable {
    private String locale;
    private List<Map<String, String>> resources;
    private Map<String, IStyleDataVo> styles;
    private Map<String, Object> custom;
    private Map<String, IWorksheetDataVo> sheets;
    private String id;
    private String name;
    private String appVersion;
    /**
     * sheetOrder and the keys of sheets are set separately, and nothing here keeps them
     * consistent.
     */
    private List<String> sheetOrder;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Map<String, IStyleDataVo> getStyles() {
        return this.styles;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public List<String> getSheetOrder() {
        return this.sheetOrder;
    }

    public Map<String, Object> getCustom() {
        return this.custom;
    }

    public List<Map<String, String>> getResources() {
        return this.resources;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        // StringUtils.isBlank covers null, empty and whitespace-only text. For example, a locale
        // of "  " reads back as the empty string.
        if (StringUtils.isBlank(this.locale)) {
            return "";
        }
        return this.locale;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResources(List<Map<String, String>> resources) {
        this.resources = resources;
    }

    public Map<String, IWorksheetDataVo> getSheets() {
        return this.sheets;
    }

    public void setSheets(Map<String, IWorksheetDataVo> sheets) {
        this.sheets = sheets;
    }

    public void setCustom(Map<String, Object> custom) {
        this.custom = custom;
    }

    public void setSheetOrder(List<String> sheetOrder) {
        this.sheetOrder = sheetOrder;
    }

    public String getAppVersion() {
        // A blank appVersion reads back as the fixed default below, so anything that reads through
        // the getter gets a version even when none was set.
        if (StringUtils.isBlank(this.appVersion)) {
            return "0.7.0";
        }
        return this.appVersion;
    }

    public String getId() {
        return this.id;
    }

    public void setStyles(Map<String, IStyleDataVo> styles) {
        this.styles = styles;
    }
}
