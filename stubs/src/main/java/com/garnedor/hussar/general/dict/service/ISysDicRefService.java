/*
 * Stand-in for the host platform's dictionary service (com.garnedor.hussar): called members only;
 * platform.stub.LocalDictionary implements it on the program's own database.
 */
package com.garnedor.hussar.general.dict.service;

import com.garnedor.hussar.general.dict.model.DicSingle;

import java.util.List;

public interface ISysDicRefService {
    List<DicSingle> getDictByType(String dictType);
}
