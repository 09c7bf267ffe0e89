/*
 * Hook for changing the result of a designer save; without an override, the result passes through
 * unchanged.
 */
package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.vo.WordEditorDetailsVo;

/**
* 设计器扩展接口
*/
public interface WordDesignerExtend {
    /**
     * 自定义保存处理，默认返回原结果
     *
     * @param wordEditorDetailsDto 保存参数
     * @param wordEditorDetailsVo 保存结果
     * @return com.garnedor.document.word.vo.WordEditorDetailsVo
     */
    default WordEditorDetailsVo customSaveProcessing(WordEditorDetailsDto wordEditorDetailsDto, WordEditorDetailsVo wordEditorDetailsVo) {
        // The default returns the same result object it was given and ignores the DTO.
        return wordEditorDetailsVo;
    }
}
