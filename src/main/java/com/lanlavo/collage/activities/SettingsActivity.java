/*
 * Lists five settings rows and turns a tap into a dialog. The rate and feedback rows hand off to
 * RateAndFeedbackDialogs. The folder, format and size rows open single-choice dialogs that save
 * the choice and then rebuild the list, so each row's second line shows the new value. Folder
 * choices go through SaveDirectory; format and width are ints kept in the default shared
 * preferences under BaseRenderTask's keys, and chooseInt writes both of them.
 */
package com.lanlavo.collage.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lanlavo.base.self.BaseListActivity;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.BaseRenderTask;
import unnamed.RateAndFeedbackDialogs;
import unnamed.SaveDirectory;

/**
 * Settings: rate the app, send feedback, and choose the save folder (Pictures or DCIM), the save's
 * format (JPEG or PNG) and its output width.
 */
public class SettingsActivity extends BaseListActivity {

    /**
     * These are positions in the array built by showRows, so the order there must match these
     * values or a tap opens the wrong dialog.
     */
    private static final int ROW_RATE = 0;
    private static final int ROW_FEEDBACK = 1;
    private static final int ROW_FOLDER = 2;
    private static final int ROW_FORMAT = 3;
    private static final int ROW_SIZE = 4;
    /** The widths the save steps down through when memory runs out. */
    private static final int[] SIZES = {320, 480, 540, 720, 1024, 1080, 1660, 1920, 2048};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.st_title);
        showRows();
    }

    private void showRows() {
        // The list is rebuilt from scratch after every choice so the subtitles reread the saved
        // values. The format line indexes st_formats with the stored value minus one, so a stored
        // 2 shows the array's second entry; a stored value outside 1..length would throw.
        String[] rows = new String[]{
                getString(R.string.st_rate),
                getString(R.string.st_feedback),
                getString(R.string.st_folder) + "\n" + SaveDirectory.getPath(this),
                getString(R.string.st_format) + "\n" + getResources().getStringArray(R.array.st_formats)[getFormat() - 1],
                getString(R.string.st_size) + "\n" + BaseRenderTask.getSaveSize(this)};
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        switch (position) {
            case ROW_RATE:
                RateAndFeedbackDialogs.showRateDialog(this);
                break;
            case ROW_FEEDBACK:
                RateAndFeedbackDialogs.showFeedbackDialog(this, false);
                break;
            case ROW_FOLDER:
                chooseFolder();
                break;
            case ROW_FORMAT:
                chooseFormat();
                break;
            case ROW_SIZE:
                chooseSize();
                break;
        }
    }

    private void chooseFolder() {
        final String[] dirs = new String[]{SaveDirectory.getPicturesDir(this), SaveDirectory.getAltDir(this)};
        String current = SaveDirectory.getPath(this);
        // The second entry is checked only when the saved path equals it; any other path,
        // including one that matches neither entry, shows the first entry as checked.
        int checked = dirs[1].equals(current) ? 1 : 0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.st_folder)
                .setSingleChoiceItems(dirs, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveDirectory.setDirectory(SettingsActivity.this, dirs[which]);
                        dialog.dismiss();
                        showRows();
                    }
                })
                .show();
    }

    private int getFormat() {
        // With nothing stored yet the format reads as 2.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(BaseRenderTask.KEY_FORMAT, 2);
    }

    /** 1 PNG, 2 JPEG: the list shows them in that order. */
    private void chooseFormat() {
        // The checked row is the stored value minus one, and the values array maps a tapped row
        // back: row 0 stores 1 and row 1 stores 2.
        chooseInt(R.string.st_format, getResources().getStringArray(R.array.st_formats), getFormat() - 1,
                BaseRenderTask.KEY_FORMAT, new int[]{1, 2});
    }

    private void chooseSize() {
        String[] names = new String[SIZES.length];
        // This stays -1 when the saved width is not one of SIZES, which leaves no row checked in
        // the dialog.
        int checked = -1;
        for (int i = 0; i < SIZES.length; i++) {
            names[i] = String.valueOf(SIZES[i]);
            if (SIZES[i] == BaseRenderTask.getSaveSize(this)) {
                checked = i;
            }
        }
        chooseInt(R.string.st_size, names, checked, BaseRenderTask.KEY_SIZE, SIZES);
    }

    /**
     * The format and size dialogs both use this method. names and values run in parallel, so the
     * tapped row index which picks values[which] to store under key. apply() updates the in-memory
     * preferences at once and writes to disk later, so showRows already sees the new value.
     */
    private void chooseInt(int title, String[] names, int checked, final String key, final int[] values) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                        prefs.edit().putInt(key, values[which]).apply();
                        dialog.dismiss();
                        showRows();
                    }
                })
                .show();
    }

    @Override
    protected String getScreenName() {
        return "Settings";
    }
}
