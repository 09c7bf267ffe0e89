/*
 * Stand-in for the host platform's render options of a report generation (com.garnedor.hussar):
 * whether a report is generated, and whether incrementally.
 */
package com.garnedor.hussar.application.excel.model;

public class ExcelRenderCtx {
    private boolean generateReport;
    private boolean incrementGenerate;

    public void setGenerateReport(boolean generateReport) {
        this.generateReport = generateReport;
    }

    public void setIncrementGenerate(boolean incrementGenerate) {
        this.incrementGenerate = incrementGenerate;
    }
}
