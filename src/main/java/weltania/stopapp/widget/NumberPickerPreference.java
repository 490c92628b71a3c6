/*
 * A dialog preference that edits one integer with a NumberPicker. The starting value comes from
 * storage or from the XML default. Each time the dialog opens, a fresh picker is built within
 * minValue and maxValue. On a positive close, the chosen number is saved if the change listener
 * accepts it. Nothing here assigns minValue or maxValue, so unless callers set them the range is 0
 * to 0.
 */
package weltania.stopapp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class NumberPickerPreference extends DialogPreference {

  /**
   * Holds the current number and seeds the picker each time the dialog opens.
   */
  public int value;
  public int minValue;
  public int maxValue;

  public NumberPicker numberPicker;

  public NumberPickerPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);

    // numberPicker is null until the dialog has been built at least once.
    if (positiveResult && numberPicker != null) {
      int numValue = numberPicker.getValue();
      // If the listener rejects the change, both value and storage keep their old number.
      if (callChangeListener(numValue)) {
        value = numValue;
        persistInt(numValue);
      }
    }
  }

  @Override
  public Object onGetDefaultValue(TypedArray a, int index) {
    // Returns 4 when the XML attribute has no integer at this index.
    return a.getInteger(index, 4);
  }

  @Override
  public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);

    // A new picker per dialog means it always starts from the latest value.
    numberPicker = new NumberPicker(getContext());
    numberPicker.setMinValue(minValue);
    numberPicker.setMaxValue(maxValue);
    numberPicker.setValue(value);
    // Scrolling stops at the bounds instead of wrapping from max back to min.
    numberPicker.setWrapSelectorWheel(false);
    numberPicker.setLayoutParams(new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    LinearLayout layout = new LinearLayout(getContext());
    layout.setLayoutParams(new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    layout.setGravity(Gravity.CENTER);
    layout.addView(numberPicker);

    builder.setView(layout);
  }

  @Override
  public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    // A default that is not an Integer, such as a null default, falls back to minValue.
    int numberValue = defaultValue instanceof Integer ? (int) defaultValue : minValue;
    // On restore, a missing stored entry yields numberValue, for example minValue when no default
    // was given.
    value = restoreValue ? getPersistedInt(numberValue) : numberValue;
  }
}
