/*
 * Routes taps on three menu buttons to their screens through a single click listener, the activity
 * itself, which switches on the tapped view's id. The listeners are attached in onCreate only
 * after the layout is set. The news button is also kept as a field so it can serve as the shared
 * element of its transition.
 */
package com.brineren.athavannews.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.main.MainActivity;
import com.brineren.athavannews.activity.radio.RadioActivity;
import com.brineren.athavannews.activity.tv.TvActivity;
import com.brineren.athavannews.util.ActivityUtil;

/**
 * Home menu that opens the news screen with a shared-element transition, and the TV and radio
 * screens without one.
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field because the news case passes it as the shared element of the scene
     * transition.
     */
    private View newsButton;
    private View tvButton;
    private View radioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);
        setupButtons();
    }

    /**
     * Must run after setContentView, since findViewById returns null before a layout is set and
     * setOnClickListener would then throw.
     */
    private void setupButtons() {

        newsButton = findViewById(R.id.buttonNews);
        newsButton.setOnClickListener(this);
        tvButton = findViewById(R.id.buttonTV);
        tvButton.setOnClickListener(this);
        radioButton = findViewById(R.id.buttonRadio);
        radioButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle options;
        switch(v.getId()) {

            case R.id.buttonNews:
                intent = new Intent(this, MainActivity.class);
                // The button is tagged with the transition_menu_news name, which the receiving
                // screen's matching view must also carry for the animation to link the two.
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        newsButton,
                        getString(R.string.transition_menu_news));
                options = compat.toBundle();
                ActivityUtil.startActivityCompat(this, intent, options);
                break;

            case R.id.buttonTV:
                intent = new Intent(this, TvActivity.class);
                ActivityUtil.startActivityCompat(this, intent, null);
                break;

            case R.id.buttonRadio:
                // Last case, so no break is needed; any other id falls out of the switch and does
                // nothing.
                startActivity(new Intent(this, RadioActivity.class));
        }
    }
}
