package com.a.a;

/** Stand-in for the country picker's listener, told the picked country. */
public interface CountryPickerListener {

    void onSelectCountry(String countryName, String countryCode, String dialCode, int flagResId);
}
