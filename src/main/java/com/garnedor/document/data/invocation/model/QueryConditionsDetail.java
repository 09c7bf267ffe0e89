/*
 * Holds one query condition: a symbol, a connect value, a type, config data, the source word data
 * set and its field ids, field names and a list of source data. It is a plain holder with no
 * logic. Every field starts null, and the list getters and setters pass the reference through
 * without copying.
 */
package com.garnedor.document.data.invocation.model;

import java.util.List;

public class QueryConditionsDetail {
    private String fromWordDataSeFieldId;
    /**
     * Kept as a raw String, and nothing here checks it against SymbolEnum. SymbolEnum's getByField
     * throws HussarException when no constant's chosen field equals the value.
     */
    private String symbol;
    private String connect;
    private String type;
    private String configData;
    private String sourceWordDataSetId;
    /**
     * A List of Strings, unlike the single String with the same name in ParamDataModel, so it can
     * hold several field ids.
     */
    private List<String> sourceWordDataSetFieldId;
    private String field;
    private String fromField;
    private List<String> sourceWordData;

    public List<String> getSourceWordData() {
        return sourceWordData;
    }

    public void setSourceWordData(List<String> sourceWordData) {
        this.sourceWordData = sourceWordData;
    }

    public String getFromField() {
        return fromField;
    }

    public void setFromField(String fromField) {
        this.fromField = fromField;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getFromWordDataSeFieldId() {
        return fromWordDataSeFieldId;
    }

    public void setFromWordDataSeFieldId(String fromWordDataSeFieldId) {
        this.fromWordDataSeFieldId = fromWordDataSeFieldId;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getConnect() {
        return connect;
    }

    public void setConnect(String connect) {
        this.connect = connect;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConfigData() {
        return configData;
    }

    public void setConfigData(String configData) {
        this.configData = configData;
    }

    public String getSourceWordDataSetId() {
        return sourceWordDataSetId;
    }

    public void setSourceWordDataSetId(String sourceWordDataSetId) {
        this.sourceWordDataSetId = sourceWordDataSetId;
    }

    public List<String> getSourceWordDataSetFieldId() {
        return sourceWordDataSetFieldId;
    }

    public void setSourceWordDataSetFieldId(List<String> sourceWordDataSetFieldId) {
        this.sourceWordDataSetFieldId = sourceWordDataSetFieldId;
    }
}
