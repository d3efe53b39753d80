/*
 * Tracks counts for a bulk deployment: a target total plus successful, failed and canceled
 * tallies, each held in an AtomicLong so that separate threads can set or increment them without
 * locking. Completed and progress values are derived from those counters on each call rather than
 * stored. Equality and hash codes compare the counters' current values, so both change as the
 * counts move.
 */
package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@ApiModel
public class BulkOperationProgress implements Serializable {
    private static final long serialVersionUID = 5992793831885293776L;

    /**
     * A total of zero or below makes getProgress report 0.0.
     */
    @ApiModelProperty("The target number of deployment operations to complete")
    private AtomicLong total = new AtomicLong(0);

    @ApiModelProperty("The number of deployment operations that have completed successfully")
    private AtomicLong successful = new AtomicLong(0);

    @ApiModelProperty("The number of deployment operations that have failed")
    private AtomicLong failed = new AtomicLong(0);

    @ApiModelProperty("The number of deployment operations that have been canceled")
    private AtomicLong canceled = new AtomicLong(0);

    /**
     * A calculated field that return the current completed deployment count.
     *
     * @return the current completed count
     */
    @ApiModelProperty("The total number of completed operations (successful + failed + canceled)")
    public long getCompleted() {
        // Sums three separate reads rather than one atomic snapshot, so an increment made between
        // reads may or may not be included; for example 4 successful, 1 failed and 2 canceled give
        // 7.
        return successful.get() + failed.get() + canceled.get();
    }

    /**
     * A calculated field that returns the progress ratio of the total completed amount versus the total.
     * A ratio is expressed as a double between 0 and 1.
     *
     * @return the progress expressed as a ratio between 0 and 1
     */
    @ApiModelProperty("The ratio of completed operations to total operations represented as a decimal between 0 and 1")
    public double getProgress() {
        // Guards against dividing by zero or by a negative total by returning 0.0 instead.
        if (total.get() <= 0) {
            return 0.0;
        } else {
            // Both counts are widened to double so the division is fractional: 3 successful, 1
            // failed and 1 canceled of a total of 10 give 5 / 10 = 0.5; no cap is applied, so 12
            // completed of 10 would give 1.2.
            final double completedCount = getCompleted();
            final double totalCount = getTotal();
            return completedCount / totalCount;
        }
    }

    public long getTotal() {
        return total.get();
    }

    public void setTotal(long value) {
        total.set(value);
    }

    /**
     * Atomically adds delta, which may be negative, and returns the new total.
     */
    public long addToTotal(long delta) {
        return total.addAndGet(delta);
    }

    public long incrementTotal() {
        return total.incrementAndGet();
    }

    public long getSuccessful() {
        return successful.get();
    }

    public void setSuccessful(long value) {
        successful.set(value);
    }

    public long incrementSuccessful() {
        return successful.incrementAndGet();
    }

    public long getFailed() {
        return failed.get();
    }

    public void setFailed(long value) {
        failed.set(value);
    }

    public long incrementFailed() {
        return failed.incrementAndGet();
    }

    public long getCanceled() {
        return canceled.get();
    }

    public void setCanceled(long value) {
        canceled.set(value);
    }

    public long incrementCanceled() {
        return canceled.incrementAndGet();
    }

    @Override
    public String toString() {
        // AtomicLong prints its current value, so the output shows plain numbers such as total=10.
        return "BulkOperationProgress{" +
                "total=" + total +
                ", successful=" + successful +
                ", failed=" + failed +
                ", canceled=" + canceled +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a BulkOperationProgress.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final BulkOperationProgress that = (BulkOperationProgress) o;

        // AtomicLong has identity equality, so compare the current values
        return new EqualsBuilder()
                .append(total.get(), that.total.get())
                .append(successful.get(), that.successful.get())
                .append(failed.get(), that.failed.get())
                .append(canceled.get(), that.canceled.get())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same four current values as equals so that equal objects hash alike; because
        // the counters are mutable, an instance's hash changes after any increment, which matters
        // if it is held in a hash-based collection.
        return new HashCodeBuilder(17, 37)
                .append(total.get())
                .append(successful.get())
                .append(failed.get())
                .append(canceled.get())
                .toHashCode();
    }
}
