/*
 * Implements the connector service with four export and import methods that ignore their arguments
 * and return null, so any caller of this bean receives no exported JSON and no import result.
 */
package com.garnedor.document.common.service.impl;

import com.garnedor.document.common.service.IDocumentConnectorService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * @Description : 空实现
 **/
@Service("com.garnedor.document.common.service.impl.DocumentConnectorDefaultServiceImpl")
public class DocumentConnectorDefaultServiceImpl implements IDocumentConnectorService {

    /**
     * Returns null for any list of data set ids, including an empty or null list.
     */
    @Override
    public String connectorDSProcessDataSetExport(List<Long> dataSetIds) {
        return null;
    }

    @Override
    public Object connectorDSImportDataSet(String json) {
        return null;
    }

    @Override
    public String connectorDataFlowExport(List<Long> dataFlowIds) {
        return null;
    }

    @Override
    public Object connectorDataFlowImport(String dataFlowJson) {
        return null;
    }
}
