/*
 * Base for activities. onCreate inflates the layout chosen by getLayoutId, keeps it in rootView,
 * sets it as the content and calls initView last.
 */
package weltania.stopapp.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Inflates the subclass's layout and hands over to initView. getLayoutId runs before
 * super.onCreate, so a subclass may set its theme there.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public View rootView;

    protected abstract int getLayoutId();

    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        super.onCreate(savedInstanceState);
        // Inflating with a null parent drops the root element's layout_ attributes, and
        // setContentView then supplies default ones.
        rootView = getLayoutInflater().inflate(layoutId, null);
        setContentView(rootView);
        // initView runs after setContentView, so views can be looked up from there.
        initView(savedInstanceState);
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }
}
