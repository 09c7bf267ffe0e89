/*
 * Carries one pre-hook name as a mutable value, which stays null until it is set.
 */
package com.garnedor.document.excel.tools.hook.vo;

public class ExcelPreHookNameVo {
    private String preHookName;

    public String getPreHookName() {
        return preHookName;
    }

    public void setPreHookName(String preHookName) {
        this.preHookName = preHookName;
    }
}
