package com.garnedor.document.word.util;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.word.bean.PageRequestBody;
import com.garnedor.document.word.cnst.SystemErrorEnum;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.List;

/**
 * 分页数据校验工具
 *
 */
public class PageUtils {

    private PageUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static Page checkAndGenPage(PageRequestBody page) {
        // Rejects a null body and zero or negative values; pageValidate below lets zero through.
        if(null == page || 0 >= page.getPageNum() || 0 >= page.getPageSize()) {
            throw new HussarException(SystemErrorEnum.PARAM_ERROR.getMsg());
        }
        return new Page(page.getPageNum(),page.getPageSize());
    }
    
    /**
     * 校验请求体中的分页参数
     *
     * @param page 分页参数
     * @return 分页对象
     */
    public static Page pageValidate(PageRequestBody page) {
        if (page.getPageNum() < 0 || page.getPageSize() < 0) {
            throw new HussarException("分页参数错误");
        }
        return new Page(page.getPageNum(), page.getPageSize());
    }

    /**
     * list转page对象,同时包含分页逻辑
     * 该转换方案对于数据库自带的分页，不具有效率提升的作用。只是方便操作分页
     * @param list 需要转换的list
     * @param page 分页工具
     * @param <T> 泛型
     * @return 转换后Page对象
     */
    public static <T> Page<T> listToPage(Page<T> page, List<T> list) {
        // A null or empty list returns the page unchanged, with total not set.
        if (HussarUtils.isEmpty(list)) {
            return page;
        }
        // Total is the full list size, set before slicing.
        page.setTotal(list.size());
        int size = (int) page.getSize();
        int current = (int) page.getCurrent();
        // Current is 1-based: with size 10 and current 2, 25 items give subList(10, 20) and 15
        // items give subList(10, 15). A start past the list end gives empty records; current 0
        // throws IndexOutOfBoundsException.
        if (list.size() > current * size) {
            list = list.subList((current - 1) * size, current * size);
        } else {
            list = list.subList(Math.min((current - 1) * size, list.size()), list.size());
        }
        return page.setRecords(list);
    }

}
