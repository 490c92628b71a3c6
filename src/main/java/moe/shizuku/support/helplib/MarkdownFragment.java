/*
 * Loads a raw Markdown resource and renders it into the fragment's text view with Markwon. The
 * resource id comes from the arguments under Intent.EXTRA_TEXT.
 */
package moe.shizuku.support.helplib;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.noties.markwon.Markwon;

import weltania.stopapp.StreamUtils;

public class MarkdownFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.helplib_content_markdown, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        // A value of 0 means no resource was passed, so the text view is left as inflated.
        int res = bundle.getInt(Intent.EXTRA_TEXT, 0);
        if (res == 0) {
            return;
        }

        TextView textView = view.findViewById(android.R.id.text1);
        // The read and render run later on the view's message queue, after onViewCreated has
        // returned.
        textView.post(new Runnable() {
            @Override
            public void run() {
                Markwon.setMarkdown(textView, StreamUtils.readString(getResources()
                        .openRawResource(res)));
            }
        });
    }
}
