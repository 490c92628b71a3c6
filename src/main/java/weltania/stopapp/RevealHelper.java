/*
 * Draws a circular reveal for a View that implements Delegate, picking one of three drawing
 * strategies once per process from the Android version. The owning view calls draw during its own
 * drawing, and setRevealInfo sets the circle that isRevealing, draw and drawForeground read. A
 * scrim colour and a centred foreground drawable are painted on top. Under the bitmap strategy the
 * view has to call updateBitmapCache before revealing and clearBitmapCache afterwards, because
 * isRevealing stays false until the cache is ready.
 */
package weltania.stopapp;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import weltania.stopapp.RevealWidget.Circle;

public class RevealHelper
{
	private static final int UseCircularRevealWithHardwareLayer = 0x02;
	private static final int UseCanvasClipPath = 0x01;
	private static final int UseBitmapCache = 0x00;

	/**
	 * Set in the static block: Lollipop and later use the hardware-layer value, API 18 to 20 clip
	 * with a Path, and older releases draw a cached bitmap.
	 */
	public static int renderStrategy;


	static
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			renderStrategy = UseCircularRevealWithHardwareLayer;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			renderStrategy = UseCanvasClipPath;
		}
		else
		{
			renderStrategy = UseBitmapCache;
		}
	}

	public final Delegate delegate;
	public final View view;
	public final Paint bitmapPaint;
	public final Paint scrimPaint;

	public final Path clipPath;
	public Circle target;
	public boolean updatingCache;
	public boolean cacheReady;
	public Drawable foreground;

	public RevealHelper(Delegate delegate)
	{
		this.delegate = delegate;
		// The delegate has to be a View itself, or this cast throws ClassCastException.
		this.view = (View) delegate;
		// Keeps the view from skipping its own drawing, which is where draw here gets called.
		this.view.setWillNotDraw(false);

		this.clipPath = new Path();
		this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		this.scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A transparent scrim makes shouldDrawScrim false until setScrimColor gives it a non-zero
		// alpha.
		scrimPaint.setColor(Color.TRANSPARENT);
	}

	public boolean needsReveal()
	{
		return delegate.isOpaque() && !isRevealing();
	}

	public void updateBitmapCache()
	{
		if (renderStrategy == UseBitmapCache)
		{
			// While updatingCache is true, shouldDrawScrim and shouldDrawForeground return false,
			// and cacheReady false makes isRevealing false, so the view.draw calls below capture
			// only plain content without scrim, foreground or the circle.
			this.updatingCache = true;
			this.cacheReady = false;
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();
			// When no drawing cache is available and the view has a size, the view is rendered
			// into a fresh ARGB_8888 bitmap; a zero-sized view leaves bitmap null and the previous
			// shader in place, yet cacheReady still becomes true.
			if (bitmap == null && view.getWidth() != 0 && view.getHeight() != 0)
			{
				bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				view.draw(canvas);
			}

			if (bitmap != null)
			{
				// Drawing a circle with this shader paints only the snapshot's pixels inside that
				// circle; CLAMP repeats edge pixels for any area outside the bitmap.
				bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			}

			this.updatingCache = false;
			this.cacheReady = true;
		}
	}

	public void clearBitmapCache()
	{
		if (renderStrategy == UseBitmapCache)
		{
			this.cacheReady = false;
			view.destroyDrawingCache();
			bitmapPaint.setShader(null);
			view.invalidate();
		}
	}

	public void setForeground(Drawable foreground)
	{
		this.foreground = foreground;
		view.invalidate();
	}

	public Drawable getForeground()
	{
		return foreground;
	}

	public void setScrimColor(int color)
	{
		this.scrimPaint.setColor(color);
		view.invalidate();
	}

	public int getScrimColor()
	{
		return scrimPaint.getColor();
	}

	public Circle copyTarget()
	{
		// Returns a copy with a concrete radius: when the stored radius counts as default, the
		// farthest-corner radius from calculateRevealRadius replaces it.
		if (target == null)
		{
			return null;
		}

		Circle clone = new Circle(target);
		if (clone.isDefaultRadius())
		{
			clone.radius = calculateRevealRadius(clone);
		}

		return clone;
	}

	public void setRevealInfo(Circle target)
	{
		if (target == null)
		{
			this.target = null;
		}
		else
		{
			if (this.target == null)
			{
				this.target = new Circle(target);
			}
			else
			{
				this.target.set(target);
			}

			// A radius within 0.0001 of the farthest-corner radius is stored as Float.MAX_VALUE
			// instead of its own value.
			if (GeometryUtils.nearlyEqual(target.radius, calculateRevealRadius(target), 0.0001f))
			{
				this.target.radius = Float.MAX_VALUE;
			}
		}

		// Runs on every path, including a null target, so the clip path and the invalidation
		// always follow the new target.
		updateClipPath();
	}

	public void draw(Canvas canvas)
	{
		if (isRevealing())
		{
			switch (renderStrategy)
			{
				case UseBitmapCache:
					// The bitmap shader fills this circle with the cached snapshot, so only the
					// revealed region appears.
					canvas.drawCircle(target.centerX, target.centerY, target.radius, bitmapPaint);
					if (shouldDrawScrim())
					{
						canvas.drawCircle(target.centerX, target.centerY, target.radius, scrimPaint);
					}
					break;
				case UseCanvasClipPath:
					// The scrim rectangle is drawn before restoreToCount, so it too stays limited
					// to the clip circle.
					int count = canvas.save();
					canvas.clipPath(clipPath);
					delegate.drawContent(canvas);
					if (shouldDrawScrim())
					{
						canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), scrimPaint);
					}
					canvas.restoreToCount(count);
					break;
				case UseCircularRevealWithHardwareLayer:
					// This strategy draws content without clipping; this helper does no masking
					// for it.
					delegate.drawContent(canvas);
					if (shouldDrawScrim())
					{
						canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), scrimPaint);
					}
					break;
				default:
					throw new IllegalStateException("Unsupported strategy " + renderStrategy);
			}
		}
		else
		{
			delegate.drawContent(canvas);
			if (shouldDrawScrim())
			{
				canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), scrimPaint);
			}
		}

		drawForeground(canvas);
	}

	public final void drawForeground(Canvas canvas)
	{
		if (shouldDrawForeground())
		{
			Rect bounds = foreground.getBounds();

			// Centres the foreground on the target; for example 48x48 bounds and a centre at (100,
			// 200) give a translation of (76, 176).
			final float translateX = target.centerX - bounds.width() / 2.0f;
			final float translateY = target.centerY - bounds.height() / 2.0f;


			canvas.translate(translateX, translateY);
			foreground.draw(canvas);
			canvas.translate(-translateX, -translateY);
		}
	}

	public final boolean isRevealing()
	{
		// No target, or a radius that counts as default, means no reveal is in progress; the
		// bitmap strategy also waits for cacheReady.
		boolean isStartingRevealing = target == null || target.isDefaultRadius();

		if (renderStrategy == UseBitmapCache)
		{
			return !isStartingRevealing && cacheReady;
		}

		return !isStartingRevealing;
	}

	public final boolean shouldDrawForeground()
	{
		return !updatingCache && foreground != null && target != null;
	}

	public final boolean shouldDrawScrim()
	{
		return !updatingCache && (Color.alpha(scrimPaint.getColor()) != 0);
	}

	public final float calculateRevealRadius(Circle fromTarget)
	{
		return GeometryUtils.distanceToFarthestCorner(fromTarget.centerX,
													   fromTarget.centerY,
													   0, 0,
													   view.getWidth(), view.getHeight());
	}

	public final void updateClipPath()
	{
		if (renderStrategy == UseCanvasClipPath)
		{
			// rewind() empties the path but keeps its internal storage, and a null target leaves
			// it empty; the other strategies only invalidate.
			clipPath.rewind();
			if (target != null)
			{
				clipPath.addCircle(target.centerX, target.centerY, target.radius, Path.Direction.CW);
			}
		}

		view.invalidate();
	}

	public interface Delegate
	{
		void drawContent(Canvas canvas);

		boolean isOpaque();
	}
}
