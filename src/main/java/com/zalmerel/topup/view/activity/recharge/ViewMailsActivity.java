/*
 * Shows the stored mails in a RecyclerView and lets the user filter them by text, open one, or
 * select several by long press and delete them through a contextual action mode. Loading is posted
 * through a Handler so the progress bar appears first, and initView rebuilds the adapter from
 * applicationController.getMails(); it is reused after deletes and when the search text is
 * cleared. Selection lives in the current MailAdapter, so each place that installs a new adapter
 * also drops any selection. When the app returns from the background and a pattern is stored, the
 * toolbar is hidden and the pattern view's parent is shown until the correct pattern is drawn.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.zalmerel.topup.persistence.entities.EMails;
import com.zalmerel.topup.view.activity.BaseActivity;
import com.zalmerel.topup.view.adapter.MailAdapter;
import com.zalmerel.topup.view.impl.IOnLongClick;
import com.zalmerel.topup.view.impl.IOnclick;
import com.zalmerel.topup.view.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ViewMailsActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.recycleViewMails)
    RecyclerView recycleViewMails;
    @BindView(R.id.layoutEmptyMail)
    LinearLayout layoutEmptyMail;

    Menu menu;
    Bundle bundle;
    private MenuItem searchMenuItem;
    private SearchView searchView;


    private ActionModeCallback      actionModeCallback;
    private ActionMode              actionMode;


    /**
     * The clicked object is ignored here; OnActionToolbar reads the selection count from the
     * adapter instead.
     */
    private IOnLongClick iOnLongClick = object -> OnActionToolbar();

    private IOnclick iOnClick = new IOnclick() {
        @Override
        public void onClick(Object object) {
            // The object must be an EMails, or the cast fails; only its id is passed to
            // DetailMailActivity, under DetailMailActivity.Mail_ID.
            Bundle pBundle = new Bundle();
            pBundle.putLong(DetailMailActivity.Mail_ID, ((EMails)object).getId());
            Intent i = new Intent(ViewMailsActivity.this, DetailMailActivity.class);
            i.putExtras(pBundle);
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_mails);
        ButterKnife.bind(this);
        // getExtras returns null when the starting intent carried no extras.
        bundle = getIntent().getExtras();



        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Correos recibidos");

        recycleViewMails.setHasFixedSize(true);
        recycleViewMails.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recycleViewMails.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));


        showProgressBar(getString(R.string.loading));
        // The mail query runs 100 ms later on the main thread, after onCreate has returned and the
        // progress bar has been requested.
        new Handler().postDelayed(() -> initView(), 100);

        // The parent of mPatternView acts as the lock overlay; onResume and the pattern listener
        // toggle its visibility.
        mPatternView = findViewById(R.id.patternView);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);

        actionModeCallback = new ActionModeCallback();
    }

    /**
     * A fresh adapter over all mails replaces any filtered or selected one. The empty placeholder
     * is hidden first and shown again only when the list has no items.
     */
    private void initView(){
        List<EMails> list;

        list = applicationController.getMails();
        MailAdapter mailAdapter = new MailAdapter(this, list , iOnLongClick , iOnClick);
        recycleViewMails.setAdapter(mailAdapter);

        dismissProgressBar();

        layoutEmptyMail.setVisibility(View.GONE);
        if(list.isEmpty())
            layoutEmptyMail.setVisibility(View.VISIBLE);

    }

    /**
     * The first long press starts the mode. Later presses retitle it with the selected count, so
     * three selected mails show "3". A count of zero finishes the mode, and onDestroyActionMode
     * then resets actionMode and deselects.
     */
    private void OnActionToolbar(){

        if(actionMode == null)
            actionMode = ViewMailsActivity.this.startSupportActionMode(actionModeCallback);

        // Both initView and the search listener install MailAdapter instances, so this cast holds
        // for the adapter in place.
        int countSelected = ((MailAdapter)recycleViewMails.getAdapter()).getSelected().size();

        if(countSelected == 0)
            actionMode.finish();
        else{
            actionMode.setTitle(String.valueOf(countSelected));
            actionMode.invalidate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu=menu;
        getMenuInflater().inflate(R.menu.tag_menu, this.menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.item_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint("Buscar...");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(onQueryTextListener);


        // The action bar is tinted with bg_action_mode while search is expanded and set back to
        // colorPrimary on collapse. Returning true lets the expand or collapse go ahead.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {


            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ViewMailsActivity.this, R.color.bg_action_mode)));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ViewMailsActivity.this, R.color.colorPrimary)));

                return true;
            }
        });

        return true;
    }

    private void OnDeleteMail(){

        // Only the OK button leads to deletion; cancel just closes the dialog.
        new AlertDialog.Builder(this , R.style.MyDialogTheme)
                .setTitle(R.string.app_name)
                .setMessage("Deseas eliminar los correos seleccionados?")
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    OnDeleteMailDB();
                })
                .show();
    }

    /**
     * Each selected id is deleted one at a time. The full, unfiltered list is then reloaded even
     * if a search was active. The mode is finished after the reload, so the deselect in
     * onDestroyActionMode runs on the new adapter.
     */
    private void OnDeleteMailDB(){

        List<Long> removes = ((MailAdapter)recycleViewMails.getAdapter()).getSelected();
        for (Long id: removes) {
            applicationController.delMail(id);
        }
        initView();
        actionMode.finish();
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submission to the SearchView's default handling; filtering
            // happens only as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Clearing the text restores the full list through initView.
            if(newText.isEmpty()){
                initView();
                return true;
            }
            // Mails are read fresh on each text change rather than filtered from the list on
            // screen.
            List<EMails> bdList =  applicationController.getMails();
            List<EMails> searchList = new ArrayList<>();
            for (EMails eMails: bdList) {

                // The match is a case-insensitive substring test on title or body, so "Pago"
                // matches a body containing "pago recibido".
                if( eMails.getTitle().toLowerCase().contains(newText.toLowerCase()) ||
                        eMails.getBody().toLowerCase().contains(newText.toLowerCase()))
                    searchList.add(eMails);
            }

            MailAdapter mailAdapter = new MailAdapter(ViewMailsActivity.this, searchList , iOnLongClick , iOnClick);
            recycleViewMails.setAdapter(mailAdapter);

            layoutEmptyMail.setVisibility(View.GONE);
            if(searchList.isEmpty())
                layoutEmptyMail.setVisibility(View.VISIBLE);
            return true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        BaseApplication myApp = (BaseApplication) this.getApplication();
        // The overlay is toggled only after a return from the background. Otherwise the current
        // visibility is kept, for example a lock still showing from before.
        if (myApp.wasInBackground){
            if(PatternLockUtils.hasPattern(this)) {
                toolbar.setVisibility(View.GONE);
                ((View)mPatternView.getParent()).setVisibility(View.VISIBLE);
            }else{
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }

        // The timer stops while this activity is visible; onPause starts it again, and the two
        // calls bracket each stay on screen.
        myApp.stopActivityTransitionTimer();
        Log.e("Resumen", "Runner");
    }
    @Override
    protected void onPause() {
        super.onPause();

        BaseApplication myApp = (BaseApplication) this.getApplication();
        myApp.startActivityTransitionTimer();
    }


    /**
     * The drawn pattern is cleared 100 ms after a result so the Correct or Wrong colouring stays
     * visible briefly.
     */
    private final Runnable clearPatternRunnable = () -> mPatternView.clearPattern();

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        // Any pending clear is cancelled before reposting, so at most one clear is queued per
        // view.
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }

    protected boolean isStealthModeEnabled() {
        return false;
    }

    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancelling the pending clear stops a new gesture from being wiped partway through,
            // and the display mode goes back from Wrong to Correct.
            removeClearPatternRunnable();
            mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
            Log.e("onPatternStart","Yes");
        }

        @Override
        public void onPatternCleared() {
            removeClearPatternRunnable();
            Log.e("onPatternCleared","Yes");
        }

        @Override
        public void onPatternCellAdded(List<PatternView.Cell> pattern) {
            Log.e("onPatternCellAdded","Yes");
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern) {
            Log.e("onPatternDetected","Yes");
            // A wrong pattern keeps the toolbar hidden, shows a toast and marks the drawing Wrong
            // before clearing it. A correct one hides the overlay and shows the toolbar.
            if (!PatternLockUtils.isPatternCorrect(pattern, ViewMailsActivity.this)) {
                toolbar.setVisibility(View.GONE);
                Toast.makeText(ViewMailsActivity.this, getString(R.string.pl_wrong_pattern)   ,Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            } else {
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            }
        }

    };

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }

    /**
     * Builds the contextual bar from mail_menu_mode. Only item_delete is handled, by asking for
     * confirmation; other items return false.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.mail_menu_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.item_delete:
                    OnDeleteMail();
                    return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Setting the field to null makes the next long press start a new mode in
            // OnActionToolbar, and deselect clears the highlights in the current adapter.
            ViewMailsActivity.this.actionMode = null;
            ((MailAdapter)recycleViewMails.getAdapter()).deselect();
        }
    }
}
