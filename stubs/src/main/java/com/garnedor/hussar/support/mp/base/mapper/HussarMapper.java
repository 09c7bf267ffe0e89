/*
 * Stand-in for the host platform's mapper base (com.garnedor.hussar): a MyBatis-Plus mapper.
 */
package com.garnedor.hussar.support.mp.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface HussarMapper<T> extends BaseMapper<T> {
}
