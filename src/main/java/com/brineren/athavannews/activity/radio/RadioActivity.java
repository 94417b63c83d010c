/*
 * Shows the radio layout only; the screen keeps no state and attaches no listeners of its own.
 */
package com.brineren.athavannews.activity.radio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brineren.athavannews.R;

public class RadioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radio);
    }
}
