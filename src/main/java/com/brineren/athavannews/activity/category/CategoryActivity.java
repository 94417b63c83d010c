/*
 * Opens the post list of one category: newIntent packs the Category into the intent, and onCreate
 * reads it back to title the toolbar. On a fresh start only, onCreate also adds a CategoryFragment
 * built from the category's id and name.
 */
package com.brineren.athavannews.activity.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.brineren.athavannews.R;
import com.brineren.athavannews.fragment.category.CategoryFragment;
import com.brineren.athavannews.model.Category;
import com.brineren.athavannews.model.NamedItem;

/**
 * The posts of one category under its name, shown by a CategoryFragment.
 */
public class CategoryActivity extends AppCompatActivity {

    private static final String EXTRA_CATEGORY = "category";

    /**
     * The Category travels as a Parcelable extra under EXTRA_CATEGORY, the same key onCreate reads
     * back with getParcelableExtra.
     */
    public static Intent newIntent(Context context, Category category) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Callers must start this screen through newIntent, since the toolbar title below reads
        // category.name.
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(category.name);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // The fragment gets a NamedItem holding only the category's id and name, not the
            // Category itself.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, CategoryFragment.newInstance(new NamedItem(category.id, category.name)))
                    .commit();
        }
    }
}
