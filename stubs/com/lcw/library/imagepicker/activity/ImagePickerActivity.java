// Stand-in for the lcw image picker's ImagePickerActivity: the screen hosting the picker list.
package com.lcw.library.imagepicker.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class ImagePickerActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ImagePickerFragment()).commit();
        }
    }
}
