/*
 * Holds a generic list and converts each element into another bean type.
 */
package com.garnedor.document.word.bean;

import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.List;

public class TRequestListBody<T> {

    private List<T> t;

    public List<T> getT() {
        return t;
    }

    public void setT(List<T> t) {
        this.t = t;
    }

    /**
     * Gives null, not an empty list, when t is empty; otherwise it makes one BeanUtil.toBean call
     * per element, keeping the input order and size.
     */
    public <U> List<U> tranT(Class<U> uClass){
        if(HussarUtils.isEmpty(t)) return null;
        List<U> uList = new ArrayList<>();
        for (T t1 : t) {
            U u = BeanUtil.toBean(t1, uClass);
            uList.add(u);
        }
        return uList;
    }


}
