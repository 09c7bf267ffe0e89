/*
 * Declares no fields or methods; a sheet holds one through its hyperlink field.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet;

public class Hyperlink {
}
