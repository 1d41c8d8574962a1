package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

/**
 * Stand-in for Google Play services' SupportMapFragment. The app only declares a field of this
 * type and never shows it, so the stand-in is an empty fragment.
 */
public class SupportMapFragment extends Fragment {
}
