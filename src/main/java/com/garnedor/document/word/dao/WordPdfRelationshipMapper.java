package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordAndPdfRelationship;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * PDF和word关系表
 */
public interface WordPdfRelationshipMapper extends HussarMapper<WordAndPdfRelationship> {

}
