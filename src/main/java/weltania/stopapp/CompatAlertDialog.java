package weltania.stopapp;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertController;

/**
 * A dialog backed by an {@link AlertController}, usually built with {@link Builder}.
 */
public class CompatAlertDialog extends CompatDialog implements DialogInterface {

  /**
   * Field initializers run after the super constructor, so getContext() here already returns the
   * themed context.
   */
  public final AlertController controller = new AlertController(getContext(), this, getWindow());

  /**
   * Creates a dialog window that uses the default dialog theme.
   *
   * @param context the context in which the dialog should run
   */
  public CompatAlertDialog(Context context) {
    this(context, 0);
  }

  /**
   * Creates a dialog window that uses a custom dialog style.
   *
   * @param context the context in which the dialog should run
   * @param themeResId the style resource ID to use for a custom dialog base theme, or 0 to use the
   * default dialog theme
   */
  public CompatAlertDialog(Context context, int themeResId) {
    super(context, resolveTheme(context, themeResId));
  }

  /**
   * Resolves the alert dialog theme based on the provided value.
   *
   * @param context the parent context
   * @param resId the resource identifier, or 0 to use the theme's alertDialogTheme attribute
   * @return the resource identifier of the dialog theme
   */
  public static int resolveTheme(Context context, int resId) {
    // If we're asked to resolve a specific theme ID, return that right away.
    if ((resId >>> 24) >= 0x01) {
      return resId;
    }

    final TypedValue outValue = new TypedValue();
    context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true);
    return outValue.resourceId;
  }

  /**
   * Gets one of the buttons used in the dialog.
   *
   * @param whichButton the identifier of the button that should be returned
   */
  public Button getButton(int whichButton) {
    return controller.getButton(whichButton);
  }

  /**
   * @return The {@link ListView} from the dialog.
   */
  public ListView getListView() {
    return controller.getListView();
  }

  @Override public void setTitle(CharSequence title) {
    super.setTitle(title);
    // The title goes to both the window and the controller.
    controller.setTitle(title);
  }

  /**
   * Set the view to display in the dialog.
   */
  public void setView(View view) {
    controller.setView(view);
  }

  /**
   * Set a message to be displayed in the dialog.
   */
  public void setMessage(CharSequence message) {
    controller.setMessage(message);
  }

  /**
   * Sets the text and click listener of a button.
   *
   * @param whichButton Which button
   * @param text The text to display in the button.
   * @param listener The {@link DialogInterface.OnClickListener} to use.
   */
  public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
    controller.setButton(whichButton, text, listener, null, null);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    controller.installContent();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The controller sees each key first. Keys it does not handle go to the normal dialog
    // handling.
    if (controller.onKeyDown(keyCode, event)) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (controller.onKeyUp(keyCode, event)) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Sets an icon to be displayed in the dialog.
   *
   * @param icon the drawable to use as the icon
   */
  public void setIcon(Drawable icon) {
    controller.setIcon(icon);
  }

  /**
   * Builder class for {@link CompatAlertDialog} objects.
   * <p>
   * Configuration properties are stored in the builder and are applied to the
   * {@link CompatAlertDialog} when {@link #create()} is called.
   */
  public static class Builder {

    public final AlertController.AlertParams params;
    /**
     * Kept as passed, possibly 0. The dialog constructor in create resolves it again to the same
     * theme the params context uses.
     */
    public final int themeResId;

    /**
     * Creates a builder that uses the default alert dialog theme of the parent {@code context}.
     *
     * @param context the parent context
     */
    public Builder(Context context) {
      this(context, resolveTheme(context, 0));
    }

    /**
     * Creates a builder that uses an explicit theme resource.
     *
     * @param context the parent context
     * @param themeResId the resource ID of the theme, or {@code 0} to use the parent
     * {@code context}'s default alert dialog theme
     */
    public Builder(Context context, int themeResId) {
      // Wrapping the context makes every string lookup and inflated view in the builder use the
      // resolved dialog theme.
      params = new AlertController.AlertParams(new ContextThemeWrapper(context,
          resolveTheme(context, themeResId)));
      this.themeResId = themeResId;
    }

    /**
     * @return The themed Context used by this Builder.
     */
    public Context getContext() {
      return params.mContext;
    }

    /**
     * Sets the title to display in the dialog.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setTitle(CharSequence title) {
      params.mTitle = title;
      return this;
    }

    /**
     * Set the title using the given resource id.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setTitle(int titleId) {
      params.mTitle = params.mContext.getText(titleId);
      return this;
    }

    /**
     * Sets the message from a string resource looked up in the themed context.
     */
    public Builder setMessage(int messageId) {
      params.mMessage = params.mContext.getText(messageId);
      return this;
    }

    /**
     * Sets the message text shown in the dialog body.
     */
    public Builder setMessage(CharSequence message) {
      params.mMessage = message;
      return this;
    }

    /**
     * Set the text and listener of the positive button.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
      params.mPositiveButtonText = text;
      params.mPositiveButtonListener = listener;
      return this;
    }

    /**
     * @see CompatAlertDialog.Builder#setPositiveButton(CharSequence,
     * DialogInterface.OnClickListener)
     */
    public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
      params.mPositiveButtonText = params.mContext.getText(textId);
      params.mPositiveButtonListener = listener;
      return this;
    }

    /**
     * Set the text and listener of the negative button.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
      params.mNegativeButtonText = params.mContext.getText(textId);
      params.mNegativeButtonListener = listener;
      return this;
    }

    /**
     * Set the text and listener of the neutral button.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
      params.mNeutralButtonText = params.mContext.getText(textId);
      params.mNeutralButtonListener = listener;
      return this;
    }

    /**
     * Set the text and listener of the neutral button.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
      params.mNeutralButtonText = text;
      params.mNeutralButtonListener = listener;
      return this;
    }

    /**
     * Sets whether the dialog is cancelable or not.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setCancelable(boolean cancelable) {
      params.mCancelable = cancelable;
      return this;
    }

    /**
     * Sets the callback that will be called if the dialog is canceled.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
      params.mOnCancelListener = onCancelListener;
      return this;
    }

    /**
     * Sets the callback that will be called if a key is dispatched to the dialog.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
      params.mOnKeyListener = onKeyListener;
      return this;
    }

    /**
     * Sets a list of items to be displayed in the dialog as the content.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
      // setItems, setAdapter and both setSingleChoiceItems overloads share one click-listener
      // field. The list setters also share the items field, so the last call wins.
      params.mItems = items;
      params.mOnClickListener = listener;
      return this;
    }

    /**
     * Set a list of items, supplied by the given {@link ListAdapter}, to be displayed in the
     * dialog as the content.
     *
     * @param adapter The {@link ListAdapter} to supply the list of items
     * @param listener The listener that will be called when an item is clicked.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setAdapter(ListAdapter adapter, final DialogInterface.OnClickListener listener) {
      params.mAdapter = adapter;
      params.mOnClickListener = listener;
      return this;
    }

    /**
     * Set a list of multi-choice items to be displayed in the dialog as the content.
     *
     * @param items the text of the items to be displayed in the list.
     * @param checkedItems specifies which items are checked.
     * @param listener notified when an item on the list is clicked.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
        final DialogInterface.OnMultiChoiceClickListener listener) {
      params.mItems = items;
      // The multi-choice listener has its own field, but the items array is shared with setItems
      // and setSingleChoiceItems.
      params.mOnCheckboxClickListener = listener;
      params.mCheckedItems = checkedItems;
      params.mIsMultiChoice = true;
      return this;
    }

    /**
     * Set a list of single-choice items to be displayed in the dialog as the content.
     *
     * @param items the items to be displayed.
     * @param checkedItem specifies which item is checked.
     * @param listener notified when an item on the list is clicked.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
        final DialogInterface.OnClickListener listener) {
      params.mItems = items;
      params.mOnClickListener = listener;
      params.mCheckedItem = checkedItem;
      params.mIsSingleChoice = true;
      return this;
    }

    /**
     * Set a list of single-choice items, supplied by the given {@link ListAdapter}, to be
     * displayed in the dialog as the content.
     *
     * @param adapter The {@link ListAdapter} to supply the list of items
     * @param checkedItem specifies which item is checked.
     * @param listener notified when an item on the list is clicked.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
        final DialogInterface.OnClickListener listener) {
      params.mAdapter = adapter;
      params.mOnClickListener = listener;
      params.mCheckedItem = checkedItem;
      params.mIsSingleChoice = true;
      return this;
    }

    /**
     * Sets the embedded view of the dialog.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setEmbeddedView(View view) {
      params.mView = view;
      params.mViewLayoutResId = 0;
      params.mViewSpacingSpecified = false;
      return this;
    }

    /**
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setCustomTitle(View customTitleView) {
      params.mCustomTitleView = customTitleView;
      return this;
    }

    /**
     * Set an icon to be displayed along with the title.
     *
     * @param icon A {@link android.graphics.drawable.Drawable} of the icon to be displayed.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public Builder setIcon(Drawable icon) {
      params.mIcon = icon;
      return this;
    }

    /**
     * Creates a {@link CompatAlertDialog} with the arguments supplied to this builder without
     * showing it.
     */
    public CompatAlertDialog create() {
      // The dialog is built from the builder's themed context and theme id, and only then receives
      // the stored params.
      final CompatAlertDialog dialog = new CompatAlertDialog(params.mContext, themeResId);
      params.apply(dialog.controller);
      dialog.setCancelable(params.mCancelable);
      // Outside-touch cancel is turned on only for cancelable dialogs; it is never turned off
      // here.
      if (params.mCancelable) {
        dialog.setCanceledOnTouchOutside(true);
      }
      dialog.setOnCancelListener(params.mOnCancelListener);
      dialog.setOnDismissListener(params.mOnDismissListener);
      // A key listener is set only when one was given, so the dialog keeps its default otherwise.
      if (params.mOnKeyListener != null) {
        dialog.setOnKeyListener(params.mOnKeyListener);
      }
      return dialog;
    }

    /**
     * Creates a {@link CompatAlertDialog} with the arguments supplied to this builder and shows it.
     */
    public CompatAlertDialog show() {
      final CompatAlertDialog dialog = create();
      dialog.show();
      return dialog;
    }
  }
}
