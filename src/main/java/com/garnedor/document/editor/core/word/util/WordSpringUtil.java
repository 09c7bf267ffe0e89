/*
 * Static access point to the Spring application context for core code that is not itself a bean.
 * Every lookup is delegated to the platform's SpringContextUtil, and no context is held here.
 */
package com.garnedor.document.editor.core.word.util;

import com.garnedor.hussar.support.transdict.service.support.SpringContextUtil;

import org.springframework.context.ApplicationContext;

/**
 * Gives the core's static code the running application context: the one the platform's context
 * holder received. Null when no context has started.
 */
public final class WordSpringUtil {

    private WordSpringUtil() {
    }

    public static ApplicationContext getApplicationContext() {
        return SpringContextUtil.getApplicationContext();
    }
}
