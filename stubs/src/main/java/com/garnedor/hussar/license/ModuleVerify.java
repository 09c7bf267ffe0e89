/*
 * Stand-in for the host platform's module licence check (com.garnedor.hussar.license): a licence
 * server that always refuses. No key, setting or date passes it.
 */
package com.garnedor.hussar.license;

public class ModuleVerify {
    public boolean verify(String moduleCode) {
        return false;
    }
}
