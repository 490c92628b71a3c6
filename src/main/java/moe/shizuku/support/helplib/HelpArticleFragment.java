/*
 * Shows a help article in its own layout, but keeps the Markdown loading it inherits.
 */
package moe.shizuku.support.helplib;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HelpArticleFragment extends MarkdownFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.helplib_content_article, container, false);
    }
}
