/*
 * Stand-in for the host platform's signature visibility of a report snapshot (com.garnedor.hussar):
 * the snapshot, and for each signature (by its id) whether it takes effect.
 */
package com.garnedor.hussar.application.reportsnapshot.Vo;

import java.util.Map;

public class SnapshotSignatureVo {
    private Long snapshotId;
    private Map<String, Boolean> signatureMap;

    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Map<String, Boolean> getSignatureMap() {
        return signatureMap;
    }

    public void setSignatureMap(Map<String, Boolean> signatureMap) {
        this.signatureMap = signatureMap;
    }
}
