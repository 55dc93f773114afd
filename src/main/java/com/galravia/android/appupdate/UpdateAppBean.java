package com.galravia.android.appupdate;

import java.io.Serializable;

/**
 * 版本信息
 * Filled by ParseJsonData.parseAppInfo; "update" is "Yes" or "No". The setters return the bean so
 * they can be chained.
 */
public class UpdateAppBean implements Serializable {

    private String update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    /**
     * Compared case-insensitively with the MD5 of the stored file; null never matches, so the file
     * is then always downloaded again.
     */
    private String newMd5;
    private boolean constraint;
    /**
     * Directory that getAppFile combines with newVersion to find the package.
     */
    private String targetPath;

    /**
     * Only "Yes" means a newer version; a bean that was never set (parse failure) means none.
     */
    public boolean isUpdate() {
        // Constant first, so an unset update gives false instead of an exception; "yes" in another
        // case also gives false.
        return "Yes".equals(update);
    }

    public UpdateAppBean setUpdate(String update) {
        this.update = update;
        return this;
    }

    /**
     * Used as the name of the downloaded package file.
     */
    public String getNewVersion() {
        return newVersion;
    }

    public UpdateAppBean setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public UpdateAppBean setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    public String getNewMd5() {
        return newMd5;
    }

    public UpdateAppBean setNewMd5(String newMd5) {
        this.newMd5 = newMd5;
        return this;
    }

    public boolean isConstraint() {
        return constraint;
    }

    public UpdateAppBean setConstraint(boolean constraint) {
        this.constraint = constraint;
        return this;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public UpdateAppBean setTargetPath(String targetPath) {
        this.targetPath = targetPath;
        return this;
    }
}
