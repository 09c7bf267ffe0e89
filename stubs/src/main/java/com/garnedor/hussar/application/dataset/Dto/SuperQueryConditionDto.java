/*
 * Stand-in for the host platform's query condition of a report data set (com.garnedor.hussar):
 * the platform's query condition (a field, a match rule and a value), as the data-set engine
 * stand-in applies it.
 */
package com.garnedor.hussar.application.dataset.Dto;

public class SuperQueryConditionDto extends com.garnedor.hussar.support.mp.base.query.dto.SuperQueryConditionDto {
}
