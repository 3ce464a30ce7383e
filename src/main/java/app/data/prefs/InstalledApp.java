/*
 * Holds one app's icon, label and package name, with equals and hashCode both taken from the
 * package name alone. Two instances with the same package but different labels or icons therefore
 * count as equal.
 */
package app.data.prefs;

import android.graphics.drawable.Drawable;

public class InstalledApp implements Comparable {

    private Drawable icon;
    private String label;
    private String packageName;




    public Drawable getIcon() {
        return icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Ordered by the hash of the package name, larger hashes first. Equal hashes return 0.
     */
    @Override
    public int compareTo(Object another) {
        InstalledApp other = (InstalledApp) another;
        return Integer.compare(other.getPackageName().hashCode(), packageName.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        InstalledApp app = (InstalledApp) o;
        return app.getPackageName().equals(packageName);
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares only packageName. A null packageName makes this
        // throw NullPointerException.
        return packageName.hashCode();
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
