/*
 * Stand-in for the host platform's result of running a report data set (com.garnedor.hussar): the
 * platform's data-set execution result (the data set's id and its rows as JSON text).
 */
package com.garnedor.hussar.application.dataset.Dto;

import com.garnedor.hussar.dataset.vo.DataSetExecuteVO;

public class DataSetExecuteDto extends DataSetExecuteVO {
}
