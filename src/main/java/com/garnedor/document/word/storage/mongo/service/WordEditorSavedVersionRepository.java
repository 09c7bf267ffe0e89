package com.garnedor.document.word.storage.mongo.service;

import com.garnedor.document.word.storage.mongo.model.MGWordEditorSavedVersion;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * 文档版本持久层 </p>
 */
public interface WordEditorSavedVersionRepository extends MongoRepository<MGWordEditorSavedVersion, String> {
}
