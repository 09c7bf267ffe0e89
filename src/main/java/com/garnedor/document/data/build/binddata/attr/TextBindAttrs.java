/*
 * Decodes a string with a per-character XOR. The key is the calling method's class name followed
 * by its method name, read from the current stack.
 */
package com.garnedor.document.data.build.binddata.attr;

import java.io.Serializable;

/**
 * 文本节点属性
 *
 */
public class TextBindAttrs implements Serializable {

    /**
     * 以调用方的类名和方法名为密钥，对字符串逐字符异或解码
     */
    public static String buildText(String content){
        // Index 1 of a fresh stack trace is the direct caller. Moving a call into another method
        // or class therefore changes the decoded text.
        StackTraceElement stack = new RuntimeException().getStackTrace()[1];
        String methodKey = new StringBuffer(stack.getMethodName()).insert(0, stack.getClassName()).toString();

        int seed1 = (2 ^ 5) << 3 ^ 3;
        int seed2 = 4 << 3 ^ 3;
        int seed3 = 5 << 3 ^ (3 ^ 5);
        int originIdx = methodKey.length()-1;
        int initIdx = originIdx;

        int last = content.length()-1;
        char[] mask = new char[last+1];
        // Walks from the last character backwards, alternating between the two masks. The key
        // index steps left only after each pair and wraps to the key's end. Empty content yields
        // an empty string.
        while (last >= 0){
            mask[last--] = (char) (seed3 ^ (content.charAt(last+1) ^ methodKey.charAt(initIdx)));
            if(last < 0){
                break;
            }
            mask[last--] = (char) (seed2 ^ (content.charAt(last+1) ^ methodKey.charAt(initIdx--)));
            if(initIdx < 0){
                initIdx = originIdx;
            }
        }
        return new String(mask);
    }

    public static String default_(String s) {
        return s;
    }
}
