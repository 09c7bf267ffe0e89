package com.garnedor.document.common.dto;

/**
 * 图章查询条件（ISealService.sealQuery 的入参；默认实现不读取其中的条件）
 */
public class TzglSelectCondition {
}
