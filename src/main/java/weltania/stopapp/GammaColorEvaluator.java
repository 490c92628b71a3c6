/*
 * Interpolates two ARGB colors, boxed as Integers, for property animations, blending red, green
 * and blue in linear light instead of raw sRGB values. The color channels are normalized to 0..1
 * and raised to 2.2, then lerped by fraction (alpha is lerped directly), then raised to 1/2.2 and
 * repacked.
 */
package weltania.stopapp;

import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator {

    public static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    public static GammaColorEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startColor = (Integer) startValue;
        // Shifting and then masking with 0xff pulls out a channel even from a negative int,
        // because the sign bits are masked away.
        float startA = (((startColor >> 24) & 0xff) / 255.0f);
        float startR = (((startColor >> 16) & 0xff) / 255.0f);
        float startG = (((startColor >>  8) & 0xff) / 255.0f);
        float startB = (((startColor      ) & 0xff) / 255.0f);

        // convert from sRGB to RGB
        startR = (float) Math.pow(startR, 2.2);
        startG = (float) Math.pow(startG, 2.2);
        startB = (float) Math.pow(startB, 2.2);

        int endColor = (Integer) endValue;
        float endA = (((endColor >> 24) & 0xff) / 255.0f);
        float endR = (((endColor >> 16) & 0xff) / 255.0f);
        float endG = (((endColor >>  8) & 0xff) / 255.0f);
        float endB = (((endColor      ) & 0xff) / 255.0f);

        // convert from sRGB to RGB
        endR = (float) Math.pow(endR, 2.2);
        endG = (float) Math.pow(endG, 2.2);
        endB = (float) Math.pow(endB, 2.2);

        // compute the interpolated color in linear space
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a *= 255.0f;
        r = (float) Math.pow(r, 1.0 / 2.2) * 255.0f;
        g = (float) Math.pow(g, 1.0 / 2.2) * 255.0f;
        b = (float) Math.pow(b, 1.0 / 2.2) * 255.0f;

        // Example: halfway from 0xFF000000 to 0xFFFFFFFF, red is 0.5 linear, and 0.5^(1/2.2) ≈
        // 0.73, times 255, rounds to 186, so the result is 0xFFBABABA rather than the plain
        // midpoint 0x80.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
