/*
 * Shows the stored tags in a list and lets the user add, edit, search and bulk-delete them, with a
 * pattern-lock overlay that can cover the screen on resume. Each time the list is shown or
 * refreshed, initView asks applicationController for the tags and sets a new TagAdapter. Bottom
 * sheets for adding or editing get this activity as their refresh listener and call back into
 * refresh. A long press starts an action mode whose title is the adapter's selection count. The
 * delete item in that mode asks for confirmation and then removes the selected ids.
 */
package com.zalmerel.topup.view.activity.other;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.view.activity.BaseActivity;
import com.zalmerel.topup.view.adapter.TagAdapter;
import com.zalmerel.topup.view.fragment.bottomsheet.TagBottomSheet;
import com.zalmerel.topup.view.impl.IOnLongClick;
import com.zalmerel.topup.view.impl.IOnclick;
import com.zalmerel.topup.view.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TagActivity extends BaseActivity implements IRefresh{

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.layoutEmptyTag)
    LinearLayout layoutEmptyTag;
    @BindView(R.id.recycleViewTag)
    RecyclerView recycleViewTag;
    @BindView(R.id.btnAddTag)
    FloatingActionButton btnAddTag;

    /**
     * An empty Bundle carries no tagId, so the sheet opens to create a tag; registering this
     * activity lets the sheet call refresh() to reload the list.
     */
    private View.OnClickListener addTagOnclickListener = view -> {
        TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(new Bundle());
        tagBottomSheet.addRefreshListener(this);
        tagBottomSheet.show(getSupportFragmentManager(), "TagBottomSheet");
    };

    /**
     * Null whenever no selection mode is showing: OnActionToolbar sets it and onDestroyActionMode
     * clears it.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback;

    Menu menu;
    private SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * The clicked value is ignored; the selection count is read back from the adapter in
     * OnActionToolbar instead.
     */
    private IOnLongClick iOnLongClickListener = value -> {
        OnActionToolbar();
    };

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Clearing the query restores the full list. Otherwise the match is a case-insensitive
            // substring test, so "ca" keeps both "Casa" and "Oca".
            if (newText.isEmpty()) {
                initView();
            } else {
                List<ETag> tags = applicationController.getTag();
                List<ETag> search = new ArrayList<>();
                for (ETag eTag:tags) {
                    if (eTag.getName().toLowerCase().contains(newText.toLowerCase())) {
                        search.add(eTag);
                    }
                }
                // The filtered adapter replaces the current one, so later selection and delete
                // steps read from this filtered list.
                TagAdapter tagAdapter = new TagAdapter(TagActivity.this, search, iOnLongClickListener, iOnClick);
                recycleViewTag.setAdapter(tagAdapter);
            }
            // Returning true marks the text change as handled by this listener.
            return true;
        }
    };

    /**
     * The clicked value is cast to String and passed as "tagId", so the sheet opens on that
     * existing tag.
     */
    private IOnclick iOnClick = value -> {
        Bundle bundle = new Bundle();
        bundle.putString("tagId", (String) value);
        TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(bundle);
        tagBottomSheet.addRefreshListener(this);
        tagBottomSheet.show(getSupportFragmentManager(), "TagBottomSheet");
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(R.string.tag);

        recycleViewTag.setHasFixedSize(true);
        recycleViewTag.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recycleViewTag.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        btnAddTag.setOnClickListener(addTagOnclickListener);

        actionModeCallback = new ActionModeCallback();

        // The list is filled 100 ms later on this thread's looper, after the recycler setup and
        // listeners above are in place.
        new Handler().postDelayed(() -> {
            initView();
        }, 100);

        mPatternView = findViewById(R.id.patternView);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);
    }

    /**
     * Rebuilds the adapter from the full tag list, which drops any current selection or search
     * filter.
     */
    private void initView() {
        List<ETag> tags = applicationController.getTag();

        TagAdapter tagAdapter = new TagAdapter(this, tags, iOnLongClickListener, iOnClick);
        recycleViewTag.setAdapter(tagAdapter);

        // Hidden first and shown again only for an empty list, so it is correct whether the list
        // grew or shrank.
        layoutEmptyTag.setVisibility(View.GONE);
        if (tags.isEmpty()) {
            layoutEmptyTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the bottom sheets after they change a tag.
     */
    @Override
    public void refresh() {
        initView();
    }

    @Override
    public void refreshMail() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.tag_menu, this.menu);

        // Links the search view to this activity's searchable configuration; filtering itself is
        // done by onQueryTextListener.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.item_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint("Buscar...");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        searchView.setOnQueryTextListener(onQueryTextListener);

        // The action bar takes the action-mode color while search is expanded and goes back to the
        // primary color when it collapses; returning true lets the expand or collapse proceed.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if(getSupportActionBar() != null){
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(TagActivity.this, R.color.bg_action_mode)));
                }
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if(getSupportActionBar() != null){
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(TagActivity.this, R.color.colorPrimary)));
                }
                return true;
            }
        });
        return true;
    }

    /**
     * Nothing is deleted unless the user presses OK; cancel only closes the dialog.
     */
    private void OnDeleteTag() {
        new AlertDialog.Builder(this, R.style.MyDialogTheme).setTitle(R.string.app_name)
                .setMessage("Deseas eliminar las etiquetas seleccionadas?")
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                }).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    OnDeleteTagDB();
                }).show();
    }

    /**
     * Deletes every selected id one at a time. Finishing the action mode runs onDestroyActionMode,
     * which deselects on the current adapter; initView then rebuilds the list without the deleted
     * tags. The delete item is only reachable from the action mode, so actionMode is set here.
     */
    private void OnDeleteTagDB() {
        List<String> ids = ((TagAdapter) recycleViewTag.getAdapter()).getSelected();
        for (String id: ids) {
            applicationController.delTag(id);
        }
        actionMode.finish();
        initView();
    }

    /**
     * Supplies the delete menu for the selection mode and tidies up when that mode ends.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.tag_menu_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_delete:
                    OnDeleteTag();
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference lets the next long press start a fresh mode; deselect is
            // reached on every exit path, including the back button.
            actionMode = null;
            ((TagAdapter) recycleViewTag.getAdapter()).deselect();
        }
    }

    /**
     * Starts the selection mode only if none is active, then matches it to the adapter's
     * selection. A count of 0 ends the mode; a count of 3 sets the title to "3".
     */
    private void OnActionToolbar() {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        int count = ((TagAdapter) recycleViewTag.getAdapter()).getSelected().size();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }


    //PATTERN LOCK

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay is only reconsidered when the application flag reports a return from the
        // background and a pattern is stored. In that case the toolbar and add button are hidden
        // so the list cannot be used until the pattern is drawn.
        BaseApplication myApp = ((BaseApplication) getApplication());
        if (myApp.wasInBackground) {
            if (PatternLockUtils.hasPattern(this)) {
                toolbar.setVisibility(View.GONE);
                btnAddTag.setVisibility(View.GONE);
                ((View)mPatternView.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                btnAddTag.setVisibility(View.VISIBLE);
            }
        }
        // Stops the timer started in onPause when moving between screens.
        myApp.stopActivityTransitionTimer();
        Log.e("Resumen", "Runner");
    }


    @Override
    protected void onPause() {
        // Starts the application's transition timer; onResume of the next shown activity stops it.
        super.onPause();
        ((BaseApplication) this.getApplication()).startActivityTransitionTimer();
    }

    /**
     * Wipes the drawn pattern; it is posted with a delay so a correct or wrong result stays
     * visible briefly.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            mPatternView.clearPattern();
        }
    };

    protected boolean isStealthModeEnabled() {
        return false;
    }

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }

    /**
     * Handles drawing on the overlay; only a completed pattern can unlock the screen.
     */
    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels any pending clear so a new drawing is not erased partway through.
            removeClearPatternRunnable();

            mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
            Log.e("onPatternStart", "Yes");
        }

        @Override
        public void onPatternCleared() {
            removeClearPatternRunnable();

            Log.e("onPatternCleared", "Yes");
        }

        @Override
        public void onPatternCellAdded(List<PatternView.Cell> pattern) {
            Log.e("onPatternCellAdded", "Yes");
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern) {
            Log.e("onPatternDetected", "Yes");
            // On a match, the overlay is hidden and the toolbar and add button come back. On a
            // miss they stay hidden, a toast is shown and the cells turn to the wrong style. The
            // pattern is cleared after 100 ms in both cases.
            if (PatternLockUtils.isPatternCorrect(pattern, TagActivity.this)) {
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                btnAddTag.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            } else {
                toolbar.setVisibility(View.GONE);
                btnAddTag.setVisibility(View.GONE);
                Toast.makeText(TagActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            }
        }
    };

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    /**
     * Removing any earlier post first keeps at most one clear pending.
     */
    protected void postClearPatternRunnable() {
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }

}
