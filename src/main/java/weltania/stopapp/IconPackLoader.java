package weltania.stopapp;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import weltania.stopapp.bean.IconPack;

/**
 * Reads an icon pack: the "appfilter" xml of the package, whose items map a component
 * ("ComponentInfo{package/class}") to a drawable of the pack.
 */
public class IconPackLoader {

    public final Resources resources;
    public final String packageName;

    public IconPackLoader(Resources resources, String packageName) {
        this.resources = resources;
        this.packageName = packageName;
    }

    /**
     * A package without an appfilter gives an empty pack of "android", which counts as no pack.
     */
    public IconPack loadIconPack() {
        IconPack iconPack = new IconPack();
        int id = resources.getIdentifier("appfilter", "xml", packageName);
        if (id == 0) return iconPack;
        iconPack.setPackageName(packageName);
        iconPack.setResources(resources);
        try (XmlResourceParser parser = resources.getXml(id)) {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");
                    if (component != null && drawable != null) {
                        iconPack.putPackagesDrawables(component, drawable);
                    }
                }
            }
        } catch (Exception e) {
            // a broken appfilter: the items read so far stay
        }
        return iconPack;
    }
}
