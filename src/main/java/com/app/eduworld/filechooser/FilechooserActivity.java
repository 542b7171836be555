/*
 * Browses from the external storage root. current holds the folder on screen, and entries holds
 * the listed Files in the same order as the rows, so a tapped position maps straight to its File.
 * open() rebuilds both for a folder, choose() finishes with the result, and Back climbs toward the
 * root before leaving.
 */
package com.app.eduworld.filechooser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.eduworld.R;
import com.app.eduworld.model.ActionForMultiImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the folders and the files of the given extensions under external storage. A tapped folder
 * is opened, a tapped file is returned in "lecho.lib.filechooser:selected-paths". Started with
 * ActionForMultiImagePicker.ACTION_PICK it lists images and returns the path in "single_path".
 */
public class FilechooserActivity extends AppCompatActivity {

    TextView txtPath;
    ListView listFiles;

    File root;
    File current;
    ArrayList<String> extensions;
    ItemType itemType;
    boolean isPick;
    ArrayList<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filechooser);

        txtPath = (TextView) findViewById(R.id.txtPath);
        listFiles = (ListView) findViewById(R.id.listFiles);

        isPick = ActionForMultiImagePicker.ACTION_PICK.equals(getIntent().getAction());
        extensions = getIntent().getStringArrayListExtra("lecho.lib.filechooser:extensions");
        if (isPick) {
            // The pick action replaces any extensions from the extras with these six image
            // spellings.
            extensions = new ArrayList<String>(Arrays.asList("jpg", "JPG", "jpeg", "JPEG", "png", "PNG"));
        }
        // With no item-type extra this is null, which is not DIRECTORY, so files are still listed.
        itemType = (ItemType) getIntent().getSerializableExtra("lecho.lib.filechoser:item-type");
        // Only the title depends on the video flag; what is listed depends on the extensions
        // alone.
        setTitle(getIntent().getBooleanExtra("lecho.lib.filechooser:is_video_to_be_selected", false) ? "Select Video" : "Select File");

        root = Environment.getExternalStorageDirectory();
        listFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    choose(file);
                }
            }
        });
        open(root);
    }

    void open(File dir) {
        current = dir;
        txtPath.setText(dir.getAbsolutePath());
        entries.clear();
        ArrayList<String> names = new ArrayList<String>();
        // listFiles() returns null for a folder that cannot be read, and the screen then shows an
        // empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            // Files sort by path, so upper-case names come before lower-case ones: DCIM comes
            // before sheet.pdf.
            Arrays.sort(files);
            for (File file : files) {
                // Folders are always listed. Files are listed only when itemType is not DIRECTORY
                // and their extension matches.
                if (file.isDirectory() || (itemType != ItemType.DIRECTORY && hasExtension(file))) {
                    entries.add(file);
                    names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
        listFiles.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    boolean hasExtension(File file) {
        if (extensions == null) {
            return true;
        }
        String name = file.getName();
        // Takes the text after the last dot and compares it case-sensitively, so photo.JPG needs
        // JPG in the list. A name with no dot is compared whole.
        return extensions.contains(name.substring(name.lastIndexOf('.') + 1));
    }

    void choose(File file) {
        Intent result = new Intent();
        // Pick callers read one string; other callers get a one-element list.
        if (isPick) {
            result.putExtra("single_path", file.getAbsolutePath());
        } else {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(file.getAbsolutePath());
            result.putStringArrayListExtra("lecho.lib.filechooser:selected-paths", paths);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back opens the parent folder until the root is on screen. At the root it leaves without
        // setResult, so the caller gets RESULT_CANCELED.
        if (current != null && !current.equals(root)) {
            open(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
