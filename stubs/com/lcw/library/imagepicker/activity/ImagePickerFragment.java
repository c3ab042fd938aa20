// Stand-in for the lcw image picker's ImagePickerFragment: lists the device's videos (swap mode) or images to pick one.
package com.lcw.library.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lcw.library.imagepicker.manager.ConfigManager;
import com.lcw.library.imagepicker.manager.SelectionManager;

import java.util.ArrayList;

public class ImagePickerFragment extends Fragment {
    // Request code of the video swap screen started from a pick.
    public static int REQUEST_VIDEO_SWAP_CODE = 6000;

    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks show as plain text rows of file paths, while the lcw picker shows a thumbnail
        // grid.
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> pick(adapter.getItem(position)));
        loadMedia();
        return listView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadMedia();
    }

    private void loadMedia() {
        if (adapter == null || getContext() == null) {
            return;
        }
        boolean video = ConfigManager.getInstance().isVideoSwap();
        adapter.clear();
        try (Cursor cursor = getContext().getContentResolver().query(
                video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                adapter.add(cursor.getString(0));
            }
        }
    }

    // In swap mode the picked video opens the video swap screen; otherwise it goes back to the caller as "selectItems".
    private void pick(String path) {
        Activity activity = getActivity();
        SelectionManager.getInstance().removeAll();
        SelectionManager.getInstance().addImageToSelectList(path);
        Intent intent = new Intent();
        if (ConfigManager.getInstance().isVideoSwap()) {
            intent.setAction("camera.intent.swap.VIDEO_SWAP");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("url", path);
            activity.startActivityForResult(intent, REQUEST_VIDEO_SWAP_CODE);
        } else {
            intent.putStringArrayListExtra("selectItems", new ArrayList<>(SelectionManager.getInstance().getSelectPaths()));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
        SelectionManager.getInstance().removeAll();
    }
}
