/*
 * Hosts a ListView with id android.R.id.list, building one as the whole content view when no
 * layout supplied it, and forwards item clicks to the overridable onListItemClick.
 * onContentChanged is where listView is looked up, an optional android.R.id.empty view is attached
 * and the click listener installed; on any later content change the stored adapter is moved onto
 * the new list. A focus request is posted after each content change and removed on destroy.
 */
package com.lanlavo.base.self;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class BaseListActivity extends BaseActivity {

    private Handler handler = new Handler();
    protected ListAdapter adapter;
    protected ListView listView;
    /**
     * False until the first onContentChanged finishes; after that, each content change re-applies
     * the adapter to the newly found list.
     */
    private boolean contentPosted = false;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Creating the list before super.onRestoreInstanceState gives restored view state a list
        // to land in when the subclass never set its own content.
        ensureListView();
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void ensureListView() {
        // setContentView triggers onContentChanged, which is what assigns listView; this method
        // never assigns it directly.
        if (listView != null) return;

        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        setContentView(list);
    }

    public void setListAdapter(final ListAdapter adapter) {
        // ensureListView may set the content, and so fill listView, before the adapter is
        // attached; the lock serializes concurrent calls on this activity.
        synchronized (this) {
            ensureListView();
            this.adapter = adapter;
            listView.setAdapter(adapter);
        }


    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = findViewById(android.R.id.empty);
        listView = findViewById(android.R.id.list);

        if (listView == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnItemClickListener(itemClickListener);
        // On the first content change this is skipped; later, the adapter is moved to the list
        // just found, and ensureListView returns at once because listView is already set.
        if (contentPosted) {
            setListAdapter(adapter);
        }
        // Posted so the focus offer runs after this callback returns, not during content setup.
        handler.post(focusRunnable);
        contentPosted = true;
    }

    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };

    protected void onListItemClick(ListView listView, View v, int position, long id) {

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    @Override
    protected void onDestroy() {
        // Dropping the pending runnable keeps it from touching the list after destroy.
        handler.removeCallbacks(focusRunnable);
        super.onDestroy();
    }

}
