package com.lanlavo.collage.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lanlavo.base.self.BaseListActivity;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.RateAndFeedbackDialogs;
import unnamed.SaveDirectory;

/**
 * Settings: rate the app, send feedback, and choose the save folder (Pictures or DCIM).
 */
public class SettingsActivity extends BaseListActivity {

    private static final int ROW_RATE = 0;
    private static final int ROW_FEEDBACK = 1;
    private static final int ROW_FOLDER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.st_title);
        showRows();
    }

    private void showRows() {
        String[] rows = new String[]{
                getString(R.string.st_rate),
                getString(R.string.st_feedback),
                getString(R.string.st_folder) + "\n" + SaveDirectory.getPath(this)};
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
        }
    }

    private void chooseFolder() {
        final String[] dirs = new String[]{SaveDirectory.getPicturesDir(this), SaveDirectory.getAltDir(this)};
        String current = SaveDirectory.getPath(this);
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

    @Override
    protected String getScreenName() {
        return "Settings";
    }
}
