/*
 * Builds the list once in onCreate from the MS Paint folder of external storage, sorted by path.
 * When a row is tapped, the chosen file's absolute path goes back to the caller in the "image"
 * extra and the activity finishes. MainActivityTest reads that extra and feeds the result back to
 * MainActivity.
 */
package com.games.tecdroid.mspaintclassic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

// Lists the pictures in the app's folder; the one tapped goes back with result code RESULT_FIRST_USER
public class ImagePickActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pick);

        File[] found = new File(Environment.getExternalStorageDirectory(), "MS Paint").listFiles();
        // listFiles gives null when the folder is missing or can't be read; an empty array then
        // shows an empty list instead of throwing.
        final File[] images = found == null ? new File[0] : found;
        // Sorting before the names are built keeps names[i] and images[i] the same file, and the
        // click handler relies on that when it indexes images by the tapped position.
        Arrays.sort(images);

        String[] names = new String[images.length];
        for (int i = 0; i < images.length; i++) {
            names[i] = images[i].getName();
        }

        ListView list = findViewById(R.id.imageList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("image", images[position].getAbsolutePath());
                setResult(RESULT_FIRST_USER, intent);
                finish();
            }
        });
    }
}
