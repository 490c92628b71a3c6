package io.github.dreierf.materialintroscreen;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for material-intro-screen's MaterialIntroActivity (the library is not served): it shows
 * the slides that the subclass adds one at a time above a button that moves to the next one, and
 * calls onLastSlidePassed after the last.
 */
public class MaterialIntroActivity extends AppCompatActivity {

    public final List<Fragment> slides = new ArrayList<>();

    public int position = -1;

    public Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.tabcontent);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        nextButton = new Button(this);
        nextButton.setText(android.R.string.ok);
        nextButton.setOnClickListener(view -> moveToNextPage());
        root.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void addSlide(Fragment slide) {
        slides.add(slide);
        if (position < 0) {
            showSlide(0);
        }
    }

    public void moveToNextPage() {
        if (position + 1 < slides.size()) {
            showSlide(position + 1);
        } else {
            onLastSlidePassed();
        }
    }

    public void onLastSlidePassed() {
        finish();
    }

    public void showSlide(int index) {
        position = index;
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.tabcontent, slides.get(index))
                .commit();
    }
}
