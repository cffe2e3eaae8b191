/*
 * Holds the display data for one installed app: icon, label, version text, formatted size, raw
 * byte size and its ApplicationInfo. It is filled through setters and read by the list adapter and
 * the save path. Nothing checks or links the fields to each other.
 */
package alsavex;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

public class AppInfoItem {
    public Drawable icon;
    public String packageName;
    /**
     * AppListAdapter's filter lowercases this label, so it must be non-null whenever a non-empty
     * keyword is searched.
     */
    public String label;
    public String versionName;
    public String formattedSize;
    public ApplicationInfo applicationInfo;
    /**
     * Set apart from formattedSize, so nothing keeps the raw byte count and the shown text in
     * agreement.
     */
    public long sizeBytes;

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getFormattedSize() {
        return formattedSize;
    }

    public String getVersionName() {
        return versionName;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * Every field starts as null or 0 until its setter is called, so a row bound too early shows
     * empty views.
     */
    public AppInfoItem() {

    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFormattedSize(String formattedSize) {
        this.formattedSize = formattedSize;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }
}
