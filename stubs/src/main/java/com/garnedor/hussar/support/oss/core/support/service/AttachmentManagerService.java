/*
 * Stand-in for the host platform's attachment records (com.garnedor.hussar); LocalFileStorage
 * implements it.
 */
package com.garnedor.hussar.support.oss.core.support.service;

import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

public interface AttachmentManagerService {
    AttachmentManagerModelVo getByFileId(Long fileId);
}
