/*
 * Tracks deployment operation counts, total, successful, failed and canceled, as nullable Longs.
 * From these it derives a completed count and a progress ratio. Both derived getters treat a null
 * count as zero, so they return a value even on a freshly created object.
 */
package com.wellerix.cem.efm.monitor.api;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class OperationSummary {
    @ApiModelProperty("The target number of deployment operations to complete")
    private Long total;

    @ApiModelProperty("The number of deployment operations that have completed successfully")
    private Long successful;

    @ApiModelProperty("The number of deployment operations that have failed")
    private Long failed;

    @ApiModelProperty("The number of deployment operations that have been canceled")
    private Long canceled;

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getSuccessful() {
        return successful;
    }

    public void setSuccessful(Long successful) {
        this.successful = successful;
    }

    public Long getFailed() {
        return failed;
    }

    public void setFailed(Long failed) {
        this.failed = failed;
    }

    public Long getCanceled() {
        return canceled;
    }

    public void setCanceled(Long canceled) {
        this.canceled = canceled;
    }

    @ApiModelProperty("The total number of completed operations (successful + failed + canceled)")
    public long getCompleted() {
        // Each null count adds 0, and the result is a primitive long that is never null. For
        // example, successful=3, failed=null, canceled=1 gives 4.
        long completed = 0;
        completed += (successful != null) ? successful : 0;
        completed += (failed != null) ? failed : 0;
        completed += (canceled != null) ? canceled : 0;
        return completed;
    }

    @ApiModelProperty("The ratio of completed operations to total operations represented as a decimal between 0 and 1")
    public Double getProgress() {
        // A null or non-positive total returns 0.0 and avoids division by zero. Otherwise the cast
        // forces floating division, so completed 4 over total 10 gives 0.4 instead of integer 0.
        // The int literal 0 widens to double in the conditional.
        return (total != null && total > 0) ? ((double) getCompleted()) / total : 0;
    }

}
