/*
 * Builds a photo picker from files on shared storage. onCreate checks permissions, reads single or
 * multi mode and the limit from the shared config, then scans DCIM and Pictures recursively into a
 * map from folder to image paths whose insertion order sets the tab order. The first folder is
 * shown, tabs swap the shown list, and the adapter draws cells from it. A tap either sends one
 * photo straight on or toggles it in an ordered selection; openEditor turns the chosen paths into
 * image items in the config and starts the collage screen.
 */
package com.lanlavo.collage.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavo.collage.MainPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AppConfig;
import unnamed.ImageItem;
import unnamed.ImageLoader;
import unnamed.PermissionHelper;

/**
 * The photo picker. It lists the image files of the device's picture folders (DCIM, Pictures),
 * grouped by folder. Single select hands the tapped photo to the editor at once; multi select
 * collects photos in the order tapped, up to 20 for a grid and the config's maximum for a free
 * collage, and hands them over with "done".
 */
public class GallerySelector extends ParentActivity implements View.OnClickListener {

    /**
     * Compared with the end of the lowercased name, so the case of the file name does not matter.
     */
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".bmp"};

    /**
     * Keyed by absolute folder path; LinkedHashMap keeps scan order, which the tab bar and the
     * first shown folder follow. A folder without images never gets a key.
     */
    private final Map<String, List<String>> folders = new LinkedHashMap<>();
    /**
     * Kept in tap order; a path's index plus one is its badge number.
     */
    private final List<String> selected = new ArrayList<>();
    /**
     * Points at one of the map's lists rather than a copy; starts empty so the grid shows no items
     * when no folder has images.
     */
    private List<String> shown = new ArrayList<>();
    private String currentFolder;
    private boolean multiSelect;
    private int limit;

    private TextView countView;
    private LinearLayout folderBar;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without storage there is nothing to list: the home page asks for it again.
        if (!PermissionHelper.hasPermissions(this)) {
            startActivity(new Intent(this, MainPage.class).putExtra("noPermission", true));
            finish();
            return;
        }

        multiSelect = AppConfig.getInstance().isMultiSelect();
        // Edit mode 1 takes the config's maximum; every other mode stops at 20.
        limit = AppConfig.editMode == 1 ? AppConfig.getInstance().getMaxImages() : 20;

        setContentView(R.layout.gallery_selector);
        countView = findViewById(R.id.gs_count);
        folderBar = findViewById(R.id.gs_folders);
        View done = findViewById(R.id.gs_done);
        done.setOnClickListener(this);
        if (!multiSelect) {
            done.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }

        GridView grid = findViewById(R.id.gs_grid);
        grid.setEmptyView(findViewById(R.id.gs_empty));
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoClick(shown.get(position));
            }
        });

        // DCIM is scanned first, so its folders come before those of Pictures.
        scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 0);
        scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 0);
        for (String folder : folders.keySet()) {
            addFolderTab(folder);
        }
        if (!folders.isEmpty()) {
            // The first folder in map order opens; with none, the grid stays on its empty view.
            showFolder(folders.keySet().iterator().next());
        }
        // Runs in single mode too, where the count view is hidden.
        updateCount();
    }

    /** Collects the images of dir and its sub folders, newest first within each folder. */
    private void scanFolder(File dir, int depth) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder. The root is depth 0, so folders
        // more than four levels below it are not read.
        if (files == null || depth > 4) {
            return;
        }
        List<File> images = new ArrayList<>();
        for (File file : files) {
            // Hidden entries are skipped together with everything beneath them.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                // Sub folders are scanned before this folder is put, so a child's entry comes
                // before its parent's in the map.
                scanFolder(file, depth + 1);
            } else if (isImage(file)) {
                images.add(file);
            }
        }
        if (images.isEmpty()) {
            return;
        }
        // Newest first, because b is compared before a: modified times 200 and 100 sort as 200,
        // 100.
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> paths = new ArrayList<>();
        for (File image : images) {
            paths.add(image.getAbsolutePath());
        }
        folders.put(dir.getAbsolutePath(), paths);
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            // Empty files are left out even with a matching extension.
            if (name.endsWith(extension) && file.length() > 0) {
                return true;
            }
        }
        return false;
    }

    private void addFolderTab(final String folder) {
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.gallery_folder, folderBar, false);
        // The label is the short folder name plus its image count, e.g. Camera (42).
        tab.setText(new File(folder).getName() + " (" + folders.get(folder).size() + ")");
        tab.setTag(folder);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolder(folder);
            }
        });
        folderBar.addView(tab);
    }

    private void showFolder(String folder) {
        currentFolder = folder;
        shown = folders.get(folder);
        for (int i = 0; i < folderBar.getChildCount(); i++) {
            View tab = folderBar.getChildAt(i);
            // Tags hold the full path, so two folders with the same short name still select only
            // their own tab.
            tab.setSelected(folder.equals(tab.getTag()));
        }
        adapter.notifyDataSetChanged();
    }

    private void onPhotoClick(String path) {
        if (!multiSelect) {
            openEditor(Arrays.asList(path));
            return;
        }
        // A second tap on a picked photo removes it, renumbering the badges of those picked after
        // it; at the limit a new photo is refused with a toast and nothing changes.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= limit) {
            Toast.makeText(this, getString(R.string.gs_limit, limit), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        updateCount();
        // Every cell is redrawn because a removal shifts other badges.
        adapter.notifyDataSetChanged();
    }

    private void updateCount() {
        countView.setText(getString(R.string.gs_count, selected.size(), limit));
    }

    @Override
    public void onClick(View v) {
        // Done with nothing chosen does nothing.
        if (v.getId() == R.id.gs_done && !selected.isEmpty()) {
            openEditor(selected);
        }
    }

    private void openEditor(List<String> paths) {
        ImageItem[] items = new ImageItem[paths.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new ImageItem(paths.get(i));
        }
        AppConfig.getInstance().setImages(items);
        AppConfig.getInstance().setFolder(currentFolder);
        // Kept in a static field alongside the images set above.
        AppConfig.selectedCount = items.length;
        // An editor below (adding photos) is replaced by the new one.
        startActivity(new Intent(this, CollageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The home page finished when it opened the picker; go back to it unless the picker was
        // opened from the editor, which is still below.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainPage.class));
        }
        finish();
    }

    @Override
    protected String getScreenName() {
        return "Gallery";
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
            String path = shown.get(position);
            ImageView image = view.findViewById(R.id.gs_image);
            ImageLoader.with(GallerySelector.this).load(path).centerCrop().dontAnimate().into(image);
            // The badge shows the order in which the photo was picked.
            TextView badge = view.findViewById(R.id.gs_badge);
            // indexOf gives -1 for an unpicked photo, which hides the badge; the first photo
            // picked shows 1.
            int order = selected.indexOf(path);
            badge.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            badge.setText(String.valueOf(order + 1));
            // Picked photos are darkened with translucent black; the others get a transparent
            // filter, which clears what a recycled view may carry from a picked cell.
            image.setColorFilter(order >= 0 ? Color.argb(96, 0, 0, 0) : Color.TRANSPARENT);
            return view;
        }
    }
}
