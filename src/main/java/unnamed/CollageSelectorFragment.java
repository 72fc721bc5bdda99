/*
 * Shows two horizontal lists for picking a collage layout: a layout list and a group list whose
 * entries jump to a position in it. Both adapters are built in onCreate from LayoutRepository
 * data, which needs the CollageActivity stored in onAttach, and the lists are wired up in
 * onCreateView. Clicks arrive through view tags: a group scrolls the layout list, and a layout
 * becomes selected and goes to SelectionHelper. When the layout list comes to rest, the group list
 * follows its first visible item, so the two lists stay in step.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlavo.collage.activities.CollageActivity;

import java.util.ArrayList;

import photoeditorfree.photoeditorpro.photoeditor.R;

public class CollageSelectorFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = CollageSelectorFragment.class.getSimpleName();

    /**
     * Set only when the host is a CollageActivity and cleared in onDetach; onCreate and
     * restoreSelection dereference it, so they rely on such a host being attached.
     */
    public CollageActivity collageActivity;

    private RecyclerView primaryRecycler;

    private GroupAdapter secondaryAdapter;

    private LayoutAdapter primaryAdapter;

    /**
     * Created once in onCreateView and reused for every group click, only its target position
     * changing between scrolls.
     */
    private RecyclerView.SmoothScroller scroller;

    private final SelectionHelper selectionHelper = new SelectionHelper(this);

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so that SelectionHelper can finish a pick it started through
        // another activity.
        selectionHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof CollageActivity) {
            collageActivity = (CollageActivity) context;
        }
    }

    @Override
    public void onClick(final View v) {
        if (!canClick()) {
            return;
        }
        // The tag alone picks the action; a clicked view whose tag is neither a GroupItem nor a
        // LayoutItem does nothing.
        final Object tag = v.getTag();
        if (tag instanceof GroupItem) {
            final GroupItem group = (GroupItem) tag;
            // group.position is an index into the layout list; for position 12 the list scrolls
            // until item 12's start edge meets the list's start, because the scroller snaps to
            // start.
            scroller.setTargetPosition(group.position);
            final LinearLayoutManager manager = (LinearLayoutManager) primaryRecycler.getLayoutManager();
            manager.startSmoothScroll(this.scroller);
        } else if (tag instanceof LayoutItem) {
            // The adapter highlight is updated before SelectionHelper is told, so the list already
            // shows the new choice when the helper acts on it.
            primaryAdapter.setSelected((LayoutItem) tag);
            selectionHelper.onItemSelected((LayoutItem) tag);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pair's first list feeds the group adapter and the second feeds the layout adapter;
        // whether editMode equals 5 is passed through to the loader.
        final Pair<ArrayList<GroupItem>, ArrayList<LayoutItem>> data = LayoutRepository.loadGroups(AppConfig.editMode == 5, collageActivity.collageConfig);
        secondaryAdapter = new GroupAdapter(CollageSelectorFragment.this, data.first);
        primaryAdapter = new LayoutAdapter(CollageSelectorFragment.this, data.second);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.b8, container, false);
        primaryRecycler = view.findViewById(R.id.br);
        final RecyclerView secondary = view.findViewById(R.id.bs);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        primaryRecycler.setLayoutManager(manager);

        final LinearLayoutManager groupsLayout = new LinearLayoutManager(getContext());
        groupsLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        secondary.setLayoutManager(groupsLayout);
        primaryRecycler.setAdapter(primaryAdapter);
        secondary.setAdapter(this.secondaryAdapter);
        scroller = new androidx.recyclerview.widget.LinearSmoothScroller(requireContext()) {

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        primaryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reacting only when idle keeps the group selection from changing on every frame
                // of a fling. If scrolling stops with layout item 12 leftmost, the group adapter
                // is asked to select by 12; with no visible item the position is -1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final LinearLayoutManager manager = (LinearLayoutManager) primaryRecycler.getLayoutManager();
                    final int pos = manager.findFirstVisibleItemPosition();
                    secondaryAdapter.selectByPosition(pos);
                }
            }
        });
        // Runs last so the restored selection lands on an adapter that is already attached to its
        // list.
        restoreSelection();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment no longer holds its host.
        collageActivity = null;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshList() {
        // Does nothing before onCreateView has created the list; otherwise every item is rebound.
        if (primaryRecycler != null && primaryRecycler.getAdapter() != null) {
            primaryRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    public void restoreSelection() {
        // The stored layout id is touched only when editMode is not 5 and the entry type is 2.
        if (AppConfig.editMode != 5 && AppConfig.getInstance().getEntryType() == 2) {
            final LayoutConfig pipConfigs = LayoutStore.getCurrentConfig();
            if (pipConfigs != null) {
                final String layoutId = AppConfig.getInstance().getLayoutId();
                // A null id clears the config's id. A different id is copied only if
                // collageConfig.usedLayouts does not already hold it, and an equal id is left as
                // it is.
                if (layoutId == null) {
                    pipConfigs.layoutId = null;
                } else if (!layoutId.equals(pipConfigs.layoutId) && !LayoutStore.contains(
                        collageActivity.collageConfig.usedLayouts, layoutId)) {
                    pipConfigs.layoutId = layoutId;
                }
            }
        }
        // Applied whatever the branch above did; when findItem returns null, the adapter keeps its
        // current selection.
        final LayoutItem selected = LayoutStore.findItem(primaryAdapter.getItems());
        if (selected != null) {
            primaryAdapter.setSelected(selected);
        }
    }
}
