/*
 * A floating action button that also detects vertical swipes. It records the raw Y on press,
 * updates it on each move, and on release tells the registered OnMoveListener whether the finger
 * went up or down by more than the system paging touch slop. onTouch always returns false, so
 * events still reach the button's normal click handling.
 */
package weltania.stopapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MoveFloatingActionButton extends FloatingActionButton implements
  View.OnTouchListener {

  public OnMoveListener moveListener;

  public final Context context;

  public float startY;
  /**
   * A tap with no ACTION_MOVE leaves currentY equal to startY, so neither direction fires.
   */
  public float currentY;

  public MoveFloatingActionButton(Context context) {
    super(context);

    this.context = context;

    setOnTouchListener(this);
  }

  public MoveFloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;

    setOnTouchListener(this);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Raw screen coordinates keep the distance independent of the button's own position.
        currentY = startY = event.getRawY();
        break;

      case MotionEvent.ACTION_MOVE:
        currentY = event.getRawY();
        break;

      case MotionEvent.ACTION_UP:
        // 垂直滑动距离超过这个值被认为是一次滑动
        final int touchSlop =
          ViewConfiguration.get(context).getScaledPagingTouchSlop();

        // 向下滑动
        if (currentY - startY > 0 && Math.abs(currentY - startY) > touchSlop) {
          // Example: if the slop were 16 px, a start of 500 and an end of 530 give +30, which is
          // past the slop, so a downward onMove(false) is reported.
          if (moveListener != null) moveListener.onMove(false);
        }
        // 向上滑动
        else if (currentY - startY < 0 && Math.abs(currentY - startY) > touchSlop) {
          // A negative distance past the slop reports up as true; distances inside the slop in
          // either direction report nothing.
          if (moveListener != null) moveListener.onMove(true);
        }
        break;

      default:
        break;
    }

    return false;
  }

  /**
   * With no listener set, swipes are measured but ignored.
   */
  public void setOnMoveListener(OnMoveListener moveListener) {
    this.moveListener = moveListener;
  }

  public interface OnMoveListener {
    void onMove(boolean up);
  }
}
