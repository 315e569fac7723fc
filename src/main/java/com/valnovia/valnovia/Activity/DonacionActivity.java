/*
 * Screen that only shows the activity_donacion layout; it has no listeners, state or logic of its
 * own.
 */
package com.valnovia.valnovia.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.guiapa.guiapa.R;

public class DonacionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donacion);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
