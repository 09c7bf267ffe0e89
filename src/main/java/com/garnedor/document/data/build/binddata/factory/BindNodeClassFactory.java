/*
 * Process-wide static registry that maps a node name to a class name; the node beans fill it at
 * startup.
 */
package com.garnedor.document.data.build.binddata.factory;

import java.util.HashMap;
import java.util.Map;

/** 
 * 绑定节点工厂
 *
 */
public class BindNodeClassFactory {

    /**
     * A plain HashMap shared by all callers; register overwrites an existing name, and get returns
     * null for an unknown one.
     */
    private static final Map<String, String> classNames = new HashMap<>(1024);

    private BindNodeClassFactory() {
    }

    public static void remove(String nodeName){
        classNames.remove(nodeName);
    }

    public static void register(String nodeName, String className){
        classNames.put(nodeName, className);
    }

    public static String get(String nodeName){
        return classNames.get(nodeName);
    }

}
