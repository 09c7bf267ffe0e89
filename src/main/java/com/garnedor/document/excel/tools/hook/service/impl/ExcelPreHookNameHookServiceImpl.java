/*
 * Returns the default pre-hook name for custom development as JSON text; the default name is
 * empty, so every call gives the same result.
 */
package com.garnedor.document.excel.tools.hook.service.impl;

import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.hook.service.IExcelPreHookNameHookService;
import com.garnedor.document.excel.tools.hook.vo.ExcelPreHookNameVo;

/**
 * <p>
 * 定制化开发之前钩子
 * </p>
 *
 */
public class ExcelPreHookNameHookServiceImpl implements IExcelPreHookNameHookService {


    /**
     * <p>
     * 获取前置钩子名称（默认为空）
     * </p>
     *
     */
    @Override
    public String getPreHookName(){
        ExcelPreHookNameVo excelPreHookNameVo = new ExcelPreHookNameVo();
        // The name is set to an empty string rather than left unset, and the serialized value
        // object is returned in place of a bare string.
        excelPreHookNameVo.setPreHookName("");
        return JsonUtil.asJSONString(excelPreHookNameVo);
    }


}
