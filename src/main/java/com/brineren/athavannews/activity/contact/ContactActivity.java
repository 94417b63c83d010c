/*
 * Shows the contact layout under a toolbar that has an up arrow and takes its title from the
 * contact_us string.
 */
package com.brineren.athavannews.activity.contact;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.brineren.athavannews.R;

/**
 * The "contact us" screen of the drawer.
 */
public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must come first so that getSupportActionBar returns this toolbar for
        // the calls below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contact_us);
    }
}
