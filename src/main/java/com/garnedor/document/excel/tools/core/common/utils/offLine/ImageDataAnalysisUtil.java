/*
 * Declares an empty public class with no fields or methods.
 */
package com.garnedor.document.excel.tools.core.common.utils.offLine;

public class ImageDataAnalysisUtil {
}
