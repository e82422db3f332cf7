package app.ui;

import java.util.Date;

/**
 * Plain holder with public fields and no checks; any field not assigned stays null or 0.
 */
public final class AppInfo {
    public String appId;
    public String appURL;
    public String appIconURL;
    public String appName;
    public String appDescription;
    public Date appUpdatedDate;
    public int appPrice;
    public String appPackage;
    public String appVersion;
    public float appRating;
    public int appDownloades;
    public String appDeveloper;
    public String appSize;
    public String appTitle;
    public String appCategory;
    public String appLanguage;
    public int appStatus;
    public int appCode;
}
