/*
 * Reads and writes Tzgl rows: HussarMapper supplies generic CRUD, and one added query returns a
 * filtered page, with criteria bound as tzgldataset1 and ew.
 */
package com.garnedor.document.word.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.common.model.Tzgl;
import com.garnedor.document.word.dto.TzglTzgldataset1;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * Registered as a MyBatis mapper and as a Spring bean under the explicit name given, for injection
 * by that name.
 */
@Mapper
@Repository("tzgl.tzgl.TzglMapper")
public interface TzglMapper extends HussarMapper<Tzgl> {

  /**
   * <p>
   * 条件分页查询 单数据集
   * </p>
   *
   * @param page ：分页
   * @param tzglTzgldataset1 ：查询参数
   * @param ew ：查询参数
   * @return List<Tzgl> 返回数据列表
   */
  List<Tzgl> hussarQuerytzglCondition_1Page(Page<Tzgl> page,
      @Param("tzgldataset1") TzglTzgldataset1 tzglTzgldataset1, @Param("ew") QueryWrapper<Tzgl> ew);

}
