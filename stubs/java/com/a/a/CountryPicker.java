/*
 * Each time the dialog is created, pairs every ISO code with its default-locale name, orders the
 * pairs by Collator, and reports the pair at the tapped row; the title comes from newInstance's
 * arguments.
 */
package com.a.a;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Stand-in for the country picker dialog: lists the countries of java.util.Locale by display name, sorted, and
 * tells the listener the picked one with its ISO code. It has no dial codes or flags: those come as null and 0.
 */
public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] codes = Locale.getISOCountries();
        final String[][] countries = new String[codes.length][];
        for (int i = 0; i < codes.length; i++) {
            countries[i] = new String[] {new Locale("", codes[i]).getDisplayCountry(), codes[i]};
        }
        final Collator collator = Collator.getInstance();
        Arrays.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return collator.compare(a[0], b[0]);
            }
        });
        String[] names = new String[countries.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries[i][0];
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSelectCountry(countries[which][0], countries[which][1], null, 0);
                    }
                })
                .create();
    }
}
