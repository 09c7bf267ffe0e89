/*
 * Static registry that maps a node name to a BindDataVisitor instance. It parallels
 * BindNodeClassFactory but holds objects rather than class names.
 */
package com.garnedor.document.data.build.binddata.factory;

import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定节点服务提供工厂
 *
 */
public class BindNodeProvideFactory {
    private static final Map<String, BindDataVisitor> providers = new HashMap<>(1024);

    private BindNodeProvideFactory() {
    }

    public static void remove(String nodeName){
        providers.remove(nodeName);
    }

    /**
     * A second registration under the same name replaces the first; get returns null for names
     * that were never registered or were removed.
     */
    public static void register(String nodeName, BindDataVisitor nodeProvide){
        providers.put(nodeName, nodeProvide);
    }

    public static BindDataVisitor get(String nodeName){
        return providers.get(nodeName);
    }
}
