/*
 * Base model holding one click interval, with equality, hashing and toString all defined on that
 * single int.
 */
package com.brarovia.topon.model;

public class ClickInfo {

    public int clickInterval;

    /**
     * equals asks the other object whether it accepts this one. A subclass that overrides canEqual
     * can therefore refuse equality with a plain ClickInfo. Subclasses that keep this version,
     * such as AdVideoInfo, are compared by clickInterval alone.
     */
    public boolean canEqual(Object other) {
        return other instanceof ClickInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ClickInfo)) return false;
        ClickInfo other = (ClickInfo) o;
        if (!other.canEqual(this)) return false;
        if (this.getClickInterval() != other.getClickInterval()) return false;
        return true;
    }

    public int getClickInterval() {
        return this.clickInterval;
    }

    @Override
    public int hashCode() {
        int prime = 59;
        int result = 1;

        // Computes 59 * 1 + interval; for example, an interval of 5 gives 64. This matches equals
        // because both use only clickInterval.
        result = result * prime + this.getClickInterval();
        return result;
    }

    public void setClickInterval(int clickInterval) {
        this.clickInterval = clickInterval;
    }

    @Override
    public String toString() {
        return "ClickInfo(clickInterval=" + this.getClickInterval() + ")";
    }
}
