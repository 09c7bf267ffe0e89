/*
 * Stand-in for the Word editor's generated report bundle (nashorn-bundle.js), which is built from
 * the editor's front-end sources and not shipped here. JSExecutor evaluates it in Nashorn and calls
 * editorDealReport.DealReport.handleFirstReport(doc, options, data, fullReplace); this stand-in
 * hands each call on to the program's own Java implementation of that function, DealReport.
 */
var editorDealReport = {
    DealReport: {
        handleFirstReport: function (doc, options, data, fullReplace) {
            var DealReport = Java.type('com.garnedor.document.word.utils.dealReport.DealReport');
            return DealReport.handleFirstReport(doc, options, data, fullReplace);
        }
    }
};
