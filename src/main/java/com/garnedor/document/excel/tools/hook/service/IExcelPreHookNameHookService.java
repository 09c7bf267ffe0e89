/*
 * Declares a single call that supplies a pre-hook name as text.
 */
package com.garnedor.document.excel.tools.hook.service;

public interface IExcelPreHookNameHookService {
    String getPreHookName();
}
