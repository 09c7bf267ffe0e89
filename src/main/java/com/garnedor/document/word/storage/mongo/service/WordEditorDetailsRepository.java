package com.garnedor.document.word.storage.mongo.service;

import com.garnedor.document.word.storage.mongo.model.MGWordEditorDetails;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * Mongo 文档明细持久层 </p>
 */
public interface WordEditorDetailsRepository extends MongoRepository<MGWordEditorDetails, String> {
}
