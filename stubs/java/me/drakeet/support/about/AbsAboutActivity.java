package me.drakeet.support.about;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * STAND-IN for AbsAboutActivity of the about-page library (me.drakeet.support:about, not served):
 * a header (icon, slogan, version) over a MultiType list of the items the subclass creates, with
 * binders for the library's {@link Category}, {@link Card} and {@link Contributor} (and their
 * subclasses; the Contributor binder is the tree's me.about.ContributorViewBinder). Only the members the app calls.
 */
public abstract class AbsAboutActivity extends AppCompatActivity {

    private final List<Object> items = new ArrayList<>();
    private MultiTypeAdapter adapter;
    private OnContributorClickedListener onContributorClickedListener;

    protected abstract void onCreateHeader(ImageView icon, TextView slogan, TextView version);

    /** Fills the list; runs inside onCreate, before the list is shown. */
    protected abstract void onItemsCreated(List<Object> items);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page_main_activity);
        onCreateHeader(findViewById(R.id.icon), findViewById(R.id.slogan), findViewById(R.id.version));

        adapter = new MultiTypeAdapter(items);
        adapter.register(Category.class, new AboutBinders.CategoryViewBinder());
        adapter.register(Card.class, new AboutBinders.CardViewBinder());
        adapter.register(Contributor.class, new me.about.ContributorViewBinder(this));
        onItemsCreated(items);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    public MultiTypeAdapter getAdapter() {
        return adapter;
    }

    /** The listener that may take a contributor tap before its url opens; none unless one is set. */
    public OnContributorClickedListener getOnContributorClickedListener() {
        return onContributorClickedListener;
    }

    public List<Object> getItems() {
        return items;
    }
}
