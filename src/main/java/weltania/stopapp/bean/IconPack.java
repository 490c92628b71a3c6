/*
 * Resolves per-component icons from a separate package: a map from component identifiers to
 * drawable names, filled through putPackagesDrawables, is combined with a Resources object set
 * through setResources to load a Drawable. loadIcon returns null whenever no mapping exists or the
 * resource lookup fails, so callers fall back to their own icon. Both the map and the resources
 * must be filled before loadIcon can return anything.
 */
package weltania.stopapp.bean;

import android.content.pm.PackageItemInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class IconPack {

    public String packageName = "android";
    public Resources resources;
    public HashMap<String, String> packagesDrawables = new HashMap<>();

    private String getPackagesDrawable(String componentInfoText) {
        if (packagesDrawables == null) {
            return null;
        } else {
            return packagesDrawables.get(componentInfoText);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable loadIcon(PackageItemInfo info) {
        // The key is built as ComponentInfo{package/name}, so entries must be stored in exactly
        // that form to match. For example, package a.b with class a.b.Main is looked up as
        // ComponentInfo{a.b/a.b.Main}.
        String drawableName = getPackagesDrawable("ComponentInfo{" + info.packageName + "/" + info.name + "}");
        if (drawableName == null) {
            return null;
        }

        try {
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws; that
            // exception, and one from a null resources field, is caught below and turned into
            // null.
            int id = resources.getIdentifier(drawableName, "drawable", packageName);
            return resources.getDrawable(id, null);
        } catch (Exception e) {
            return null;
        }
    }

    public void putPackagesDrawables(String componentInfoText, String drawable) {
        if (packagesDrawables == null) {
            packagesDrawables = new HashMap<>();
        }
        packagesDrawables.put(componentInfoText, drawable);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

}
