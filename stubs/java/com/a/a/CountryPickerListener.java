package com.a.a;

/** Stand-in for the country picker's listener, told the picked country. */
public interface d {

    /** onSelectCountry(name, code, dialCode, flagDrawableResId). */
    void a(String countryName, String countryCode, String dialCode, int flagResId);
}
