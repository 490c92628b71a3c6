/*
 * Maps a rectangle from a descendant view's own coordinates into an ancestor ViewGroup's
 * coordinates. One Matrix is built from each view's position, scroll and transform along the
 * chain, and the mapped bounds are then rounded to whole pixels. Per-thread cached Matrix and
 * RectF objects are reused across calls.
 */
package weltania.stopapp;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewRectUtils {
	public static final ThreadLocal<Matrix> matrixCache = new ThreadLocal<>();
	public static final ThreadLocal<RectF> rectFCache = new ThreadLocal<>();

	public static void getDescendantRect(ViewGroup parent, View descendant, Rect out) {
		out.set(0, 0, descendant.getWidth(), descendant.getHeight());
		transformRect(parent, descendant, out);
	}

	/**
	 * rect is read in child coordinates and overwritten in place with the result in parent
	 * coordinates.
	 */
	public static void transformRect(ViewGroup parent, View child, Rect rect) {
		Matrix matrix = matrixCache.get();
		if (matrix == null) {
			matrix = new Matrix();
			matrixCache.set(matrix);
		} else {
			// A reused matrix must be reset, or the previous call's transform would stack onto
			// this one.
			matrix.reset();
		}

		concatAncestorMatrix(parent, child, matrix);

		RectF rectF = rectFCache.get();
		if (rectF == null) {
			rectF = new RectF();
			rectFCache.set(rectF);
		}
		rectF.set(rect);
		matrix.mapRect(rectF);

		// Adds 0.5 before truncating, so 10.6 becomes 11. Negative values round toward zero
		// instead: -3.4 becomes -2.
		rect.set(
				(int) (rectF.left + 0.5f),
				(int) (rectF.top + 0.5f),
				(int) (rectF.right + 0.5f),
				(int) (rectF.bottom + 0.5f)
		);
	}

	/**
	 * Recurses to the outermost ancestor below parent first, and every step pre-multiplies. A
	 * point therefore gets the child's own transform, then its offset, then each ancestor's scroll
	 * and offset in turn up to parent. If parent is not an ancestor, the chain runs to the root.
	 */
	public static void concatAncestorMatrix(ViewParent parent, View child, Matrix matrix) {
		ViewParent grandpa = child.getParent();
		if (grandpa instanceof View && grandpa != parent) {
			final View p = (View) grandpa;
			concatAncestorMatrix(parent, p, matrix);
			matrix.preTranslate(-p.getScrollX(), -p.getScrollY());
		}

		matrix.preTranslate(child.getLeft(), child.getTop());

		if (!child.getMatrix().isIdentity()) {
			matrix.preConcat(child.getMatrix());
		}
	}

}
