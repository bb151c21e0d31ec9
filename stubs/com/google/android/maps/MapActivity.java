/* Stand-in for the Google Maps v1 add-on, which no registry serves: an activity that hosts one MapView. */
package com.google.android.maps;

import android.app.Activity;

public class MapActivity extends Activity {
}
