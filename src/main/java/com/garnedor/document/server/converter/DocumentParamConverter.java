/*
 * Converts the API's report-generation parameters into the common model types consumed by the
 * existing services, using two overloaded static toCommon methods. Maps and lists are put into new
 * collections, so a later change to the outer collection on one side does not change the other.
 * The two overloads treat null collections differently, as noted on each.
 */
package com.garnedor.document.server.converter;

import com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.common.model.GenerateReportParam;

import java.util.ArrayList;
import java.util.HashMap;

public final class DocumentParamConverter {

    /**
     * The private constructor stops instances from being created, so callers use only the static
     * methods.
     */
    private DocumentParamConverter() {
    }

    /**
     * Null input maps stay null here. A non-null map is copied into a new HashMap, and its keys
     * and values are shared.
     */
    public static GenerateReportParam toCommon(
            com.garnedor.document.api.dto.common.GenerateReportParam source) {
        if (source == null) {
            return null;
        }
        GenerateReportParam target = new GenerateReportParam();
        target.setBusinessId(source.getBusinessId());
        target.setInputParam(source.getInputParam() == null
                ? null : new HashMap<>(source.getInputParam()));
        target.setCustomParams(source.getCustomParams() == null
                ? null : new HashMap<>(source.getCustomParams()));
        target.setDocName(source.getDocName());
        target.setDocGroupId(source.getDocGroupId());
        return target;
    }

    /**
     * Unlike the other overload, null maps and lists here become empty collections. A request with
     * no mergeDocIds therefore reaches the common code as an empty map, not null.
     */
    public static CombineDocGenerateReportFromTemplateParam toCommon(
            com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportFromTemplateParam source) {
        if (source == null) {
            return null;
        }
        CombineDocGenerateReportFromTemplateParam target =
                new CombineDocGenerateReportFromTemplateParam();
        target.setTargetDocId(source.getTargetDocId());
        target.setMergeDocIds(source.getMergeDocIds() == null
                ? new HashMap<>() : new HashMap<>(source.getMergeDocIds()));
        target.setInputParams(source.getInputParams() == null
                ? new HashMap<>() : new HashMap<>(source.getInputParams()));
        // The two Boolean flags are passed through as they are, so null values stay null.
        target.setIsSave(source.getIsSave());
        target.setIsHidePagingSeal(source.getIsHidePagingSeal());
        target.setHiddenChildDocNames(source.getHiddenChildDocNames() == null
                ? new ArrayList<>() : new ArrayList<>(source.getHiddenChildDocNames()));
        target.setDocName(source.getDocName());
        target.setDocGroupId(source.getDocGroupId());
        return target;
    }
}
