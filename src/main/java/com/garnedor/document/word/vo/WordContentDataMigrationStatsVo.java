/*
 * Tracks counts for a batched job: a total fixed at construction, success and failure counts built
 * up batch by batch, and status, message, detail id, finish and error flags. Processed count and
 * success rate are not stored but computed from the counts on each call. The two static put
 * factories build a result in one step, either without counts, so the total is 0, or with every
 * count given.
 */
package com.garnedor.document.word.vo;

/**
 * 内容多模板数据迁移统计类
 */
public class WordContentDataMigrationStatsVo {

    /**
     * 总记录数
     */
    private final int total;

    /**
     * 成功数
     */
    private int totalSuccess;

    /**
     * 失败数
     */
    private int totalFail;

    /**
     * 状态
     */
    private int status;

    /**
     * 消息
     */
    private String msg;

    /**
     * 统计记录id
     */
    private Long detailId;

    /**
     * 是否触发中断迁移
     */
    private boolean errorFlag;

    /**
     * 是否完成
     */
    private boolean finishFlag;

    /**
     * The total is final and cannot change after construction; the counts start at zero.
     */
    public WordContentDataMigrationStatsVo (int total) {
        this.total = total;
        this.totalSuccess = 0;
        this.totalFail = 0;
    }

    /**
     * With total 0, getSuccessRate always returns 0 however many successes are recorded.
     */
    public WordContentDataMigrationStatsVo () {
        this.total = 0;
        this.totalSuccess = 0;
        this.totalFail = 0;
    }

    /**
     * Adds one batch to the running counts. Example: accumulate(8, 2) then accumulate(5, 0) gives
     * 13 successes and 2 failures. Counts are plain ints with no overflow check.
     */
    public void accumulate(int batchSuccess, int batchFail) {
        this.totalSuccess += batchSuccess;
        this.totalFail += batchFail;
    }

    /**
     * 获取处理数
     * @return 处理数
     */
    public int getProcessed() {
        // With 13 successes and 2 failures this returns 15, which may be less than the total while
        // work is still running.
        return this.totalSuccess + this.totalFail;
    }

    /**
     * 获取成功率
     * @return 成功率
     */
    public double getSuccessRate() {
        // Gives a percentage of the total, not of the processed items: 13 successes out of a total
        // of 20 gives 65.0. A total of 0 returns 0 rather than dividing by zero, and nothing caps
        // the result at 100.
        return this.total == 0 ? 0d : (this.totalSuccess * 100d / this.total);
    }

    public int getTotal() {
        return total;
    }

    public int getTotalSuccess() {
        return totalSuccess;
    }

    public int getTotalFail() {
        return totalFail;
    }

    /**
     * Replaces the count outright, discarding anything built up through accumulate.
     */
    public void setTotalSuccess(int totalSuccess) {
        this.totalSuccess = totalSuccess;
    }

    public void setTotalFail(int totalFail) {
        this.totalFail = totalFail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getDetailId() {
        return detailId;
    }

    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }

    public boolean isFinishFlag() {
        return finishFlag;
    }

    public void setFinishFlag(boolean finishFlag) {
        this.finishFlag = finishFlag;
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    /**
     * Uses the no-argument constructor, so total, success and failure counts are all 0.
     */
    public static WordContentDataMigrationStatsVo put(int status, String msg, boolean finishFlag, boolean errorFlag){
        WordContentDataMigrationStatsVo dataMigrationStatsVo = new WordContentDataMigrationStatsVo();
        dataMigrationStatsVo.setStatus(status);
        dataMigrationStatsVo.setMsg(msg);
        dataMigrationStatsVo.setFinishFlag(finishFlag);
        dataMigrationStatsVo.setErrorFlag(errorFlag);
        return dataMigrationStatsVo;
    }

    /**
     * Sets the counts directly instead of accumulating them, so the success rate reflects the
     * given totalSuccess against total.
     */
    public static WordContentDataMigrationStatsVo put(int total,int totalSuccess, int totalFail, int status, String msg, boolean finishFlag, boolean errorFlag){
        WordContentDataMigrationStatsVo dataMigrationStatsVo = new WordContentDataMigrationStatsVo(total);
        dataMigrationStatsVo.setTotalSuccess(totalSuccess);
        dataMigrationStatsVo.setTotalFail(totalFail);
        dataMigrationStatsVo.setStatus(status);
        dataMigrationStatsVo.setMsg(msg);
        dataMigrationStatsVo.setFinishFlag(finishFlag);
        dataMigrationStatsVo.setErrorFlag(errorFlag);
        return dataMigrationStatsVo;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String static_(String s) {
        return s;
    }
}
