/*
 * Gives each edit panel the photo path and a FilterManager built from the activity when the
 * fragment is created, plus a way to pause its image loads. filterManager is null until onCreate
 * has run.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the photo edit panels: the photo being edited and the filter engine its thumbnails are
 * rendered with.
 */
public abstract class BaseEditFragment extends Fragment {
    protected String imagePath;
    protected FilterManager filterManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterManager = new FilterManager(getActivity());
    }

    /** Pauses the thumbnail loads still running for the destroyed views. */
    protected void releaseViews() {
        ImageLoader.with(this).pauseRequests();
    }
}
