/*
 * Tracks one file download: its numeric id, name, source URL, target file, byte progress, and the
 * FileDownloader task that runs it. It is a plain mutable holder with equals, hashCode and
 * toString defined over all seven fields. Two instances are equal only when every field matches,
 * and the task is compared with its own equals. Because the progress counters are part of
 * hashCode, an instance whose currentBytes changes while it is stored in a HashSet or used as a
 * HashMap key can no longer be found there.
 */
package com.brarovia.topon.model;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;

public class DownloadInfo {

    /**
     * First field checked by equals and first value mixed into hashCode.
     */
    public int                downloadId;

    public String             downloadName;

    public String             downloadUrl;

    public File               downloadFile;

    /**
     * currentBytes and totalBytes are ints, so they can only hold byte counts up to
     * Integer.MAX_VALUE, about 2 GiB.
     */
    public int                currentBytes;

    public int                totalBytes;

    public BaseDownloadTask   downloadTask;

    /**
     * Follows the same canEqual pattern as ClickInfo: equals also asks the other side, so a
     * subclass can decline equality with its parent.
     */
    public boolean canEqual(Object other) {
        return other instanceof DownloadInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DownloadInfo)) return false;
        DownloadInfo other = (DownloadInfo) o;
        if (!other.canEqual(this)) return false;
        if (this.getDownloadId() != other.getDownloadId()) return false;
        String this$downloadName = this.getDownloadName();
        String other$downloadName = other.getDownloadName();
        // Null-safe comparison: two nulls match, a null and a non-null do not, and otherwise
        // String.equals decides.
        if (this$downloadName == null ? other$downloadName != null : !this$downloadName.equals(
                other$downloadName)) return false;
        String this$downloadUrl = this.getDownloadUrl();
        String other$downloadUrl = other.getDownloadUrl();
        if (this$downloadUrl == null ? other$downloadUrl != null : !this$downloadUrl.equals(
                other$downloadUrl)) return false;
        File this$downloadFile = this.getDownloadFile();
        File other$downloadFile = other.getDownloadFile();
        // File.equals compares abstract pathnames, not file contents, so two File objects built
        // from the same path text are equal.
        if (this$downloadFile == null ? other$downloadFile != null : !this$downloadFile.equals(
                other$downloadFile)) return false;
        if (this.getCurrentBytes() != other.getCurrentBytes()) return false;
        if (this.getTotalBytes() != other.getTotalBytes()) return false;
        Object this$downloadTask = this.getDownloadTask();
        Object other$downloadTask = other.getDownloadTask();
        if (this$downloadTask == null ? other$downloadTask != null : !this$downloadTask.equals(
                other$downloadTask)) return false;
        return true;
    }

    public int getCurrentBytes() {
        return this.currentBytes;
    }

    public File getDownloadFile() {
        return this.downloadFile;
    }

    public int getDownloadId() {
        return this.downloadId;
    }

    public String getDownloadName() {
        return this.downloadName;
    }

    public BaseDownloadTask getDownloadTask() {
        return this.downloadTask;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public int getTotalBytes() {
        return this.totalBytes;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;

        // Starts at 1, then for each field multiplies by 59 and adds that field's hash, using 43
        // for a null reference. For example, downloadId 7 gives 1 * 59 + 7 = 66 after the first
        // step. Overflow wraps around as Java int arithmetic does.
        result = result * PRIME + this.getDownloadId();
        final Object $downloadName = this.getDownloadName();
        result = result * PRIME + ($downloadName == null ? 43 : $downloadName.hashCode());
        final Object $downloadUrl = this.getDownloadUrl();
        result = result * PRIME + ($downloadUrl == null ? 43 : $downloadUrl.hashCode());
        final Object $downloadFile = this.getDownloadFile();
        result = result * PRIME + ($downloadFile == null ? 43 : $downloadFile.hashCode());
        result = result * PRIME + this.getCurrentBytes();
        result = result * PRIME + this.getTotalBytes();
        final Object $downloadTask = this.getDownloadTask();
        result = result * PRIME + ($downloadTask == null ? 43 : $downloadTask.hashCode());
        return result;
    }

    public void setCurrentBytes(int currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public void setDownloadTask(BaseDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        // Concatenates all seven fields; downloadFile and downloadTask print through their own
        // toString.
        return "DownloadInfo(downloadId=" + this.getDownloadId() + ", downloadName=" + this.getDownloadName() + ", downloadUrl=" + this.getDownloadUrl() + ", downloadFile=" + this.getDownloadFile() + ", currentBytes=" + this.getCurrentBytes() + ", totalBytes=" + this.getTotalBytes() + ", downloadTask=" + this.getDownloadTask() + ")";
    }
}
