/*
 * Declares the operations a card-style view implementation must provide, each acting on the
 * IconHost it is given: setting up and reading background colour, corner radius, elevation and
 * maximum elevation, plus shadow, padding and minimum-size queries.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.res.ColorStateList;

public interface CardViewImpl {
    /**
     * Takes every starting value at once, so an implementation can build its background from
     * colour, radius and both elevations together.
     */
    void initialize(IconHost iconHost, Context context, ColorStateList backgroundColor, float radius,
                    float elevation, float maxElevation);

    void setMaxElevation(IconHost iconHost, float maxElevation);

    float getMinHeight(IconHost iconHost);

    float getMinWidth(IconHost iconHost);

    ColorStateList getBackgroundColor(IconHost iconHost);

    float getElevation(IconHost iconHost);

    void initStatic();

    float getMaxElevation(IconHost iconHost);

    float getRadius(IconHost iconHost);

    void onPreventCornerOverlapChanged(IconHost iconHost);

    void refreshShadow(IconHost iconHost);

    void setBackgroundColor(IconHost iconHost, ColorStateList colorStateList);

    void setElevation(IconHost iconHost, float elevation);

    void setRadius(IconHost iconHost, float radius);

    void updatePadding(IconHost iconHost);
}
