/*
 * Stand-in for the host platform's service base (com.garnedor.hussar): a MyBatis-Plus service.
 */
package com.garnedor.hussar.support.mp.base.service;

import com.baomidou.mybatisplus.extension.service.IService;

public interface HussarService<T> extends IService<T> {
}
