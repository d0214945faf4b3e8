/*
 * Builds a two-tab screen for the game held in StaticVarRestore.gamePlayO: a journal list of story
 * entries and a pager of per-item solving notes. onCreate binds views and tabs first, because
 * loadJournalData and loadNoteData dereference those views. loadJournalData walks the puzzle items
 * in stage order and turns them into Journal entries for JournalAdapter. loadNoteData fills the
 * parallel itemList and displayList fields, which drive PagerAdapter and SpinnerAdapter; listeners
 * keep the spinner and the pager on the same index. Tapping an unlocked journal row opens a story
 * board overlay that is inflated once and reused, and back closes that overlay before it finishes
 * the activity.
 */
package com.lorrelin.jinsha.playgame;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.ExtendedViewPager;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.Puzzle;
import com.lorrelin.jinsha.object.PuzzleItem;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * mToolbar is not declared in this class, so it is a field inherited from ImmersiveActivity.
 */
public class SolvingContentActivity extends ImmersiveActivity {
    RelativeLayout basedRelative;
    RelativeLayout basedFrame;
    TextView toolbarTitle;
    TabLayout tabs;

    GamePlayObject mGame;
    /**
     * With type 0 the notes list only solved items, and each page shows as open. With type 1 the
     * notes list every item that has a stage, and PagerAdapter shows a locked message for the
     * unsolved ones.
     */
    int type; //解題內容顯示模式(0 or 1)
    /**
     * itemList and displayList are filled together in loadNoteData, so displayList[i] is the stage
     * name of itemList[i]. This lets a spinner position map straight to a pager page.
     */
    ArrayList<PuzzleItem> itemList;
    ArrayList<String> displayList;

    View journalView;
    ListView journalListView;

    View noteView;
    ExtendedViewPager imagePager;
    Spinner itemId;
    View noNote;

    /**
     * Stays null until the first showStoryBoard call, which is why backAction checks it for null.
     */
    View storyBoard;
    /**
     * Replaced on every showStoryBoard call. showJournal passes null, so the onShow and onHide
     * calls do nothing for journal entries.
     */
    StoryBoardListener storyBoardListener;
    ImageView storyBg;
    ScrollView storyScroll;
    ImageView storyImage;
    View storyImageFrame;
    TextView storyTitle;
    TextView storyContent;
    Button storyBtn;
    View storyBtnBar;
    View storyFrame;

    /**
     * Callbacks fired when the story board overlay is shown and when backAction hides it.
     */
    private interface StoryBoardListener {
        void onShow();
        void onHide();
    }

    /**
     * One row of the journal list. When status is true the row is unlocked: it shows its image and
     * intro, and a tap opens it. useImageUrl chooses between the image string (used as a URL) and
     * imageUri.
     */
    class Journal {
        String image;
        Uri imageUri;
        String spotName;
        String journalTitle;
        String journalContent;
        boolean status;
        boolean useImageUrl = false;

        /**
         * Leaves useImageUrl false, so the row and the story board load imageUri.
         */
        Journal(Uri image, String spotName, String journalTitle, String journalContent, boolean status){
            this.imageUri = image;
            this.spotName = spotName;
            this.journalTitle = journalTitle;
            this.journalContent = journalContent;
            this.status = status;
        }

        /**
         * Stores only the string image. The caller must also call setUseImageUrl(true); otherwise
         * readers use the null imageUri and show no image.
         */
        Journal(String image, String spotName, String journalTitle, String journalContent, boolean status){
            this.image = image;
            this.spotName = spotName;
            this.journalTitle = journalTitle;
            this.journalContent = journalContent;
            this.status = status;
        }

        public void setUseImageUrl(boolean useImageUrl) {
            this.useImageUrl = useImageUrl;
        }
    }

    /**
     * The order matters: initBackground binds journalListView, imagePager, itemId and noNote, and
     * the two load methods use all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solving_content);
        initBackground();
        loadJournalData();
        loadNoteData();
    }
    /**
     * backAction may already have called finish(); super still handles the up action.
     */
    @Override
    public boolean onSupportNavigateUp() {
        backAction();
        return super.onSupportNavigateUp();
    }
    /**
     * super is not called, so a back press only closes the story board while it is visible, and
     * finishes the activity otherwise.
     */
    @Override
    public void onBackPressed() {
        backAction();
    }
    /**
     * The toolbar title is reset because showStoryBoard replaced it with the entry's title.
     */
    private void backAction() {
        if(storyBoard != null && storyBoard.getVisibility() == View.VISIBLE) {
            storyBoard.setVisibility(View.GONE);
            toolbarTitle.setText(R.string.puzzle_journal);
            if(storyBoardListener != null) storyBoardListener.onHide();
        }
        else {
            finish();
        }
    }
    private void initBackground() {
        //Main
        basedRelative = (RelativeLayout) findViewById(R.id.basedRelative);
        // The paper texture bitmap is wrapped as a drawable for the root background.
        basedRelative.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_papertexture)));
        basedFrame = (RelativeLayout) findViewById(R.id.basedFrame);

        //Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so only the custom toolbar_title TextView shows text.
        mToolbar.setTitle("");
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.puzzle_journal);
        setSupportActionBar(mToolbar);
        // The up arrow routes to onSupportNavigateUp, which goes through backAction.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Tabs
        tabs = (TabLayout) findViewById(R.id.tabs);
        // Position 0 is the journal tab and position 1 is the notes tab, matching the switch cases
        // below.
        tabs.addTab(tabs.newTab().setText(R.string.puzzle_story));
        tabs.addTab(tabs.newTab().setText(R.string.solving_content));
        // The listener is added after both tabs exist, so it misses the automatic selection of the
        // first tab at addTab.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Hides both panes, then shows only the pane for the chosen tab position.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                journalView.setVisibility(View.GONE);
                noteView.setVisibility(View.GONE);
                switch (tab.getPosition()) {
                    case 0:
                        journalView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        noteView.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Repeats onTabSelected. The first tab is already selected when it is added, so the
            // select() call below arrives here instead of onTabSelected.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                journalView.setVisibility(View.GONE);
                noteView.setVisibility(View.GONE);
                switch (tab.getPosition()) {
                    case 0:
                        journalView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        noteView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        //Journal
        journalView = findViewById(R.id.journalView);
        // The journal pane is filled later by loadJournalData.
        journalListView = (ListView) findViewById(R.id.journalListView);

        //Notes
        noteView = findViewById(R.id.noteView);
        // The notes pane: the pager of note pages, the spinner that picks a page, and the
        // empty-state view.
        imagePager = (ExtendedViewPager) findViewById(R.id.view_pager);
        itemId = (Spinner) findViewById(R.id.itemId);
        noNote = findViewById(R.id.noNote);

        // Runs after journalView and noteView are bound, because the tab callbacks dereference
        // both.
        TabLayout.Tab tab = tabs.getTabAt(0);
        tab.select();
    }
    /**
     * Builds the journal list: an optional opening entry, two entries per stage in stage order up
     * to the first unfinished stage, and an optional ending entry.
     */
    private void loadJournalData() {
        mGame = StaticVarRestore.gamePlayO;
        // Without a game, no adapter is set and the journal list stays empty.
        if(mGame == null) return;

        //Init
        final ArrayList<Journal> journalList = new ArrayList<>();
        // Both generators return null for any game id other than the zoo and festival ids.
        Journal openJournal = generateOpenJournal();
        Journal endJournal = generateEndJournal();

        //開場動畫故事
        if(openJournal != null) journalList.add(openJournal);

        //依關卡編號排序
        ArrayList<StagePlayObject> stageList =  new ArrayList<>(mGame.getStageList());
        // Sorting a new list leaves the order of mGame's own stage list unchanged.
        Collections.sort(stageList, new Comparator<StagePlayObject>() {
            @Override
            public int compare(StagePlayObject o1, StagePlayObject o2) {
                // Sorts ascending by stage id; for example, ids 2, 0, 1 become 0, 1, 2.
                return o1.getStageId() - o2.getStageId();
            }
        });

        //從 puzzle 織出 itemList
        final ArrayList<PuzzleItem> itemList = new ArrayList<>();
        // This local itemList shadows the field and is used only in this method.
        Puzzle puzzle = mGame.getPuzzle();
        // Returning here skips setting the adapter, so even an opening entry already built is not
        // shown.
        if(puzzle == null) return;

        // Items follow the sorted stage order. A stage with no item for its spot key adds nothing.
        for (StagePlayObject stagePlayObject : stageList) {
            PuzzleItem puzzleItem = puzzle.getItemBySpot(stagePlayObject.getSpotKeyId());
            if(puzzleItem != null) itemList.add(puzzleItem);
        }

        //開場與結局日誌，遇到未顯示或未解出的關卡即停止
        boolean isEnd = true;
        // Each item adds an opening entry and an ending entry, then the loop stops at the first
        // stage that is not both showing and solved. Example: stage 0 solved and stage 1 showing
        // but unsolved gives open, stage 0 opening and ending, stage 1 opening, and a locked stage
        // 1 ending. The loop then stops, and no ending entry is added.
        for (PuzzleItem item : itemList) {
            // An item whose stage is not found is skipped without changing isEnd.
            StagePlayObject spot = mGame.getStageByKeyId(item.getSpotKeyId());
            if(spot != null) {
                boolean spotShowing = spot.getIsShowing();
                // A stage counts as solved when it is finished and getTmAnswerStatusOld() is
                // false; the same test unlocks notes in loadNoteData and PagerAdapter.
                boolean spotSolved = spot.getStageFinish() && !spot.getTmAnswerStatusOld();
                Uri spotImageUri = Uri.parse(item.getStoryBeforeImage("0"));
                Uri solvingImageUri = Uri.parse(item.getStoryAfterImage("0"));
                String spotName = item.getStoryBeforeTitle();
                String spotTitle = item.getStoryBeforeContent();
                String solvingName = item.getStoryAfterTitle();
                String solvingTitle = item.getStoryAfterContent();
                //Show spot
                String name1 = getString(R.string.journal_spot_title_1);
                String name2 = getString(R.string.journal_spot_title_2);
                // Stage ids are shown one-based. Stage id 0 gives the first title piece, then 1,
                // then the second piece, a space and the opening label.
                String spotImg = name1 + (spot.getStageId()+1) + name2+ " " + getString(R.string.journal_spot_opening);
                String solvingImg = name1 + (spot.getStageId()+1) + name2+ " " + getString(R.string.journal_spot_ending);
                // The item's story title becomes the row name, the stage label becomes the row
                // title, and the story content becomes the row intro. The opening entry unlocks
                // when the stage is showing, and the ending entry unlocks when the stage is
                // solved.
                Journal spotJournal = new Journal(spotImageUri, spotName, spotImg, spotTitle, spotShowing);
                Journal solvingJournal = new Journal(solvingImageUri, solvingName, solvingImg, solvingTitle, spotSolved);
                journalList.add(spotJournal);
                journalList.add(solvingJournal);
                // The empty branch continues the loop. Any other case clears isEnd and stops, so
                // later stages get no entries.
                if(spotShowing && spotSolved){}
                else {
                    isEnd = false;
                    break;
                }
            }
        }

        // Also true when there are no items, since the loop never clears isEnd.
        if(isEnd && endJournal != null) {
            journalList.add(endJournal);
        }

        JournalAdapter journalAdapter = new JournalAdapter(this, journalList);
        journalListView.setAdapter(journalAdapter);
        // A tap hands the entry to showJournal, which ignores locked entries.
        journalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showJournal(journalAdapter.getItem(position));
            }
        });
    }

    /**
     * Returns an opening entry only for the zoo and festival game ids; otherwise it returns null.
     */
    private Journal generateOpenJournal(){
        if(mGame == null || mGame.getPuzzle() == null) return null;
        Journal openJournal = null;
        // The image, name and content come from default SharedPreferences; a missing key yields
        // null.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(mGame.getGameId() == Constant.ZOO_GAME_ID){
            String image = preferences.getString("zoo_open_image", null);
            String name = preferences.getString("zoo_open_title", null);
            String content = preferences.getString("zoo_open_content", null);
            // StaticVarRestore.gamePlayO is the same object as mGame here, because loadJournalData
            // assigned it just before.
            int puzzle = StaticVarRestore.gamePlayO.getPuzzle().getPuzzleNew();
            // The entry is unlocked only when getPuzzleNew() returns 1.
            openJournal = new Journal(image, name, getString(R.string.journal_game_opening), content, puzzle == 1 ? true : false);
            openJournal.setUseImageUrl(true);
        }
        else if(mGame.getGameId() == Constant.FESTIVAL_GAME_ID){
            String image = preferences.getString("fes_open_image", null);
            String name = preferences.getString("fes_open_title", null);
            String content = preferences.getString("fes_open_content", null);
            int puzzle = StaticVarRestore.gamePlayO.getPuzzle().getPuzzleNew();
            openJournal = new Journal(image, name, getString(R.string.journal_game_opening), content, puzzle == 1 ? true : false);
            openJournal.setUseImageUrl(true);
        }

        return openJournal;
    }

    /**
     * Same pattern as generateOpenJournal, using the end keys. loadJournalData appends the result
     * only when every listed stage is showing and solved.
     */
    private Journal generateEndJournal(){
        if(mGame == null || mGame.getPuzzle() == null) return null;
        Journal endJournal = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(mGame.getGameId() == Constant.ZOO_GAME_ID){
            String image = preferences.getString("zoo_end_image", null);
            String name = preferences.getString("zoo_end_title", null);
            String content = preferences.getString("zoo_end_content", null);
            int puzzle = StaticVarRestore.gamePlayO.getPuzzle().getPuzzleNew();
            endJournal = new Journal(image, name, getString(R.string.journal_game_ending), content, puzzle == 1 ? true : false);
            endJournal.setUseImageUrl(true);
        }
        else if(mGame.getGameId() == Constant.FESTIVAL_GAME_ID){
            String image = preferences.getString("fes_end_image", null);
            String name = preferences.getString("fes_end_title", null);
            String content = preferences.getString("fes_end_content", null);
            int puzzle = StaticVarRestore.gamePlayO.getPuzzle().getPuzzleNew();
            endJournal = new Journal(image, name, getString(R.string.journal_game_ending), content, puzzle == 1 ? true : false);
            endJournal.setUseImageUrl(true);
        }
        return endJournal;
    }
    /**
     * Fills the itemList and displayList fields in the order of puzzle.getItems(), not in stage
     * order, then wires the pager and the spinner to them. If nothing qualifies, it shows the
     * noNote view instead.
     */
    private void loadNoteData() {
        // Becomes true only when at least one item passes the filter.
        boolean hasData = false;
        if(StaticVarRestore.gamePlayO != null) {
            Puzzle puzzle = StaticVarRestore.gamePlayO.getPuzzle();
            if(puzzle != null) {
                type = puzzle.getType();
                ArrayList<PuzzleItem> items = puzzle.getItems();
                if(items != null && items.size() > 0) {
                    itemList = new ArrayList<>();
                    displayList = new ArrayList<>();

                    GamePlayObject game = StaticVarRestore.gamePlayO;
                    // Null items, and items with no matching stage, are skipped in both modes.
                    for(PuzzleItem item : items) {
                        if(item != null) {
                            StagePlayObject stage = game.getStageByKeyId(item.getSpotKeyId());
                            if(stage == null) continue;
                            // In mode 0 only solved stages are listed. A type other than 0 or 1
                            // lists nothing, which leads to the noNote view.
                            if(type == 0 && stage.getStageFinish() && !stage.getTmAnswerStatusOld()){
                                itemList.add(item);
                                displayList.add(stage.getStageName());
                            }
                            if(type == 1){
                                itemList.add(item);
                                displayList.add(stage.getStageName());
                            }
                        }
                    }
                    // Items were added, so the pager and spinner below have at least one entry.
                    if(itemList.size() > 0) hasData = true;
                }
            }
        }

        if(hasData) {

            PagerAdapter pagerAdapter = new PagerAdapter(this, itemList);
            // Keeps every page alive, so each WebView is built only once. With one item the limit
            // asks for 0, which ViewPager raises to its minimum of 1.
            imagePager.setOffscreenPageLimit(itemList.size() - 1);
            imagePager.setAdapter(pagerAdapter);
            imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                // The spinner is synced whenever the scroll state changes, using the page the
                // pager is on at that moment.
                @Override
                public void onPageScrollStateChanged(int state) {
                    int from = imagePager.getCurrentItem();
                    itemId.setSelection(from);
                }
            });

            // Gets the same displayList that was built alongside itemList, so spinner positions
            // match pager pages.
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(displayList);
            itemId.setAdapter(spinnerAdapter);
            // A spinner pick moves the pager to the same index.
            itemId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    imagePager.setCurrentItem(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Makes sure the pager starts on page 0 to match the spinner.
            itemId.setSelection(0);
        }
        else {
            // The pager keeps no adapter in this case.
            noNote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the overlay for an unlocked entry, then loads its image. showStoryBoard runs first
     * because on the first call it creates storyImage and storyImageFrame.
     */
    private void showJournal(final Journal journal) {
        // Locked rows do nothing when tapped.
        if(!(journal.status)) return;
        String title = journal.journalTitle;
        String spotName = journal.spotName;
        String content = journal.journalContent;
        int btnTxt = -1;
        StoryBoardListener storyListener = null;

        // -1 and null mean there is no button text and no show or hide callbacks.
        showStoryBoard(title, spotName, content, btnTxt, storyListener);

        //load image
        boolean hasImage = true;

        // URL entries count as having no image when the string is null or empty; Uri entries count
        // as having none only when the Uri is null.
        if(journal.useImageUrl){
            String url = journal.image;
            if(url != null && url.length() >0) {
                Picasso.with(SolvingContentActivity.this).load(url).into(storyImage);
            }
            else {
                hasImage = false;
            }
        }
        else {
            Uri imageUri = journal.imageUri;

            if(imageUri != null) {
                Picasso.with(SolvingContentActivity.this).load(imageUri).into(storyImage);
            }
            else {
                hasImage = false;
            }
        }

        // The image frame is shown only when a load was started.
        if(hasImage) {
            storyImageFrame.setVisibility(View.VISIBLE);
        }
        else {
            // The overlay is reused, so the previous entry's image must be cleared when this entry
            // has none.
            storyImage.setImageBitmap(null);
            storyImageFrame.setVisibility(View.GONE);
        }
    }
    /**
     * Inflates the overlay into basedFrame on the first call and caches its child views. Every
     * call then refreshes the text, scrolls to the top, sets the toolbar title and makes the
     * overlay visible.
     */
    private void showStoryBoard(String titleName, String spotName, String content, final int btnTxt, final StoryBoardListener storyBoardListener) {
        if(storyBoard == null) {
            LayoutInflater aInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            storyBoard = aInflater.inflate(R.layout.layout_story_board, null);
            basedFrame.addView(storyBoard);

            storyBg = (ImageView) storyBoard.findViewById(R.id.storyBg);
            // The deep water bitmap becomes the overlay's background image.
            storyBg.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_deepwater_01));

            storyScroll = (ScrollView) storyBoard.findViewById(R.id.storyScroll);
            storyImage = (ImageView) storyBoard.findViewById(R.id.storyImage);
            storyImageFrame = storyBoard.findViewById(R.id.storyImageFrame);
            storyTitle = (TextView) storyBoard.findViewById(R.id.storyTitle);
            storyContent = (TextView) storyBoard.findViewById(R.id.storyContent);

            storyBtn = (Button) storyBoard.findViewById(R.id.storyBtn);
            storyBtnBar = storyBoard.findViewById(R.id.storyBtnBar);
            storyBtnBar.setVisibility(View.GONE);

            storyFrame = storyBoard.findViewById(R.id.storyFrame);
            // Adds 20dp of padding, converted to pixels, on the left, right and bottom of the
            // story frame.
            int marginPixels = (int) BitmapUtils.convertDpToPixel(this, 20);
            storyFrame.setPadding(marginPixels, 0, marginPixels, marginPixels);
        }

        // Stored so that backAction can call onHide later.
        this.storyBoardListener = storyBoardListener;

        //update content
        storyTitle.setText(spotName);
        // The title view is hidden when the spot name is null or empty.
        if(spotName != null && spotName.length() > 0) storyTitle.setVisibility(View.VISIBLE);
        else storyTitle.setVisibility(View.GONE);

        storyContent.setText(content);

        View.OnClickListener btnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //close the board
                storyBoard.setVisibility(View.GONE);
                toolbarTitle.setText(R.string.puzzle_journal);
                if(storyBoardListener != null) storyBoardListener.onHide();
            }
        };
        // The overlay is reused, so the scroll is reset to avoid opening mid-way through the
        // previous text.
        storyScroll.scrollTo(0, 0);

        // Stays in place until backAction puts back the journal title.
        toolbarTitle.setText(titleName);
        storyBoard.setVisibility(View.VISIBLE);
        // Fired after the overlay is visible.
        if(this.storyBoardListener != null) storyBoardListener.onShow();
    }

    /**
     * Builds one page per itemList entry. An open page is a SwipeRefreshLayout around a
     * RelativeLayout that holds a WebView with the item's solving HTML and a message TextView. A
     * locked page is a plain TextView.
     */
    class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        Context mContext;
        private ArrayList<PuzzleItem> items;
        ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

        /**
         * The scroll listener sets refreshable to false once a page is scrolled down.
         */
        boolean refreshable = true;
        boolean refreshReady = true;

        public PagerAdapter(Context mContext, ArrayList<PuzzleItem> items) {
            this.items = items;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            if(items != null) return items.size();
            return -1;
        }

        /**
         * Called by ViewPager for each page it keeps alive. The page adds its view to the
         * container and returns that view as its key.
         */
        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            //init view
            PuzzleItem item = items.get(position);
            // The stage is looked up by the item's spot key each time a page is built.
            StagePlayObject stage = StaticVarRestore.gamePlayO.getStageByKeyId(item.getSpotKeyId());
            // In mode 0 every listed item is already solved. In mode 1 only solved stages open.
            boolean hasOpen = (type == 0 || (stage.getStageFinish() && !stage.getTmAnswerStatusOld()));

            if(hasOpen) {
                final SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(mContext);
                // Each open page gets its own WebView.
                final WebView mWebView = new WebView(mContext);
                TextView networkPageE = new TextView(mContext);

                networkPageE.setGravity(Gravity.CENTER);
                networkPageE.setText(R.string.network_message);
                networkPageE.setTextSize(18f);

                // Scroll bars are turned off in both directions.
                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setHorizontalScrollBarEnabled(false);

                mWebView.setWebChromeClient(new WebChromeClient());

                // Each completion or error callback stops the refresh spinner and re-enables the
                // pull, undoing what onRefresh set.
                mWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // Skips the layout updates once the activity is finishing.
                        if(isFinishing()) return;
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                    }

                    // The default WebViewClient handling cancels the load; this override also ends
                    // the refresh state.
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                    }

                    // Every link tapped in the content is handed to an external ACTION_VIEW
                    // activity. Returning true keeps the WebView on its HTML, and a link with no
                    // handler is ignored.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {

                        }
                        return true;
                    }
                });


                WebSettings webSettings = mWebView.getSettings();
                // JavaScript is on, and pinch zoom works without on-screen zoom buttons. Overview
                // mode fits the page width to the view.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);

                webSettings.setLoadWithOverviewMode(true);

                RelativeLayout frame = new RelativeLayout(mContext);
                // In the RelativeLayout the message view lies over the WebView; its visibility
                // decides which one is seen.
                frame.addView(mWebView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                frame.addView(networkPageE, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


                // The transparent background lets the activity's texture show behind the HTML.
                mWebView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.zxing_transparent));

                swipeRefreshLayout.addView(frame, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


                // Non-empty solving content is loaded as inline HTML with no base URL. Empty
                // content shows the message view and disables the pull.
                if(items.get(position).getSolvingContent() != null && items.get(position).getSolvingContent().length() > 0) {
                    mWebView.loadDataWithBaseURL(null, items.get(position).getSolvingContent(), "text/html", "utf-8", null);
                    networkPageE.setVisibility(View.GONE);

                    // A pull reloads the same HTML. The pull is disabled until a WebViewClient
                    // callback turns it back on, which blocks overlapping reloads.
                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            swipeRefreshLayout.setRefreshing(true);
                            swipeRefreshLayout.setEnabled(false);
                            mWebView.loadDataWithBaseURL(null, items.get(position).getSolvingContent(), "text/html", "utf-8", null);
                        }
                    });
                }
                else {
                    networkPageE.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setEnabled(false);
                }


                // Once the WebView is scrolled away from the top, the pull is disabled so a
                // downward swipe scrolls the page instead of refreshing it.
                mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        if (mWebView.getScrollY() != 0) {
                            swipeRefreshLayout.setEnabled(false);
                            refreshable = false;
                        }
                    }
                };
                // The listener is attached to the refresh layout's view tree, so it hears scrolls
                // inside the WebView.
                swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);

                // On finger up with the WebView at the top, the pull is enabled again.
                mWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            if (mWebView.getScrollY() == 0) {
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }

                        // Returning false lets the WebView still handle the touch for scrolling
                        // and zoom.
                        return false;
                    }
                });

                // The page must be added to the container here, because isViewFromObject matches
                // the returned object against its views.
                container.addView(swipeRefreshLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                return swipeRefreshLayout;
            }
            else {
                // Locked page: a centred gray message in place of the content.
                TextView notOpenView = new TextView(mContext);
                notOpenView.setGravity(Gravity.CENTER);
                notOpenView.setTextSize(18f);
                notOpenView.setTextColor(ContextCompat.getColor(mContext, R.color.gray14));
                notOpenView.setText(R.string.puzzle_note_not_unlock);
                container.addView(notOpenView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                return notOpenView;
            }
        }

        /**
         * Removes the same view that instantiateItem returned as the page key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the view from view group specified position
            container.removeView((View) object);
        }

        /**
         * A match by identity, since each page's key is its own view.
         */
        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

    }

    /**
     * Binds Journal entries to recycled rows. Unlocked rows show the image, name, intro and
     * read-more marker; locked rows show a lock image and a not-unlocked label.
     */
    class JournalAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflator;
        List<Journal> displayList;
        ArrayList<Journal> originalList;

        // 建構式
        JournalAdapter(Context context, List<Journal> itemList) {
            // displayList keeps the caller's list itself, while originalList gets a separate copy
            // of its elements.
            mContext = context;
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            displayList = itemList;
            originalList = new ArrayList<>();
            originalList.addAll(itemList);
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        /**
         * Typed as Journal so the click listener can pass the entry straight to showJournal.
         */
        @Override
        public Journal getItem(int position) {
            return displayList.get(position);
        }

        /**
         * Replaces the list in the same way as the constructor; callers still need
         * notifyDataSetChanged to redraw.
         */
        public void setList(ArrayList<Journal> itemList) {
            displayList = itemList;
            originalList = new ArrayList<>();
            originalList.addAll(itemList);
        }

        /**
         * The position doubles as the row id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every field of the holder is set on every call. Otherwise a locked
         * row could keep a previous row's intro or read-more marker.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MainListHolder holder;
            View rowView;
            // The first use of a row inflates it and caches its child views in a holder stored as
            // the tag.
            if (convertView == null) {
                holder = new MainListHolder();
                rowView = inflator.inflate(R.layout.view_journal_list, null);

                holder.image = (ImageView) rowView
                        .findViewById(R.id.image);

                holder.name = (TextView) rowView
                        .findViewById(R.id.name);

                holder.title = (TextView) rowView
                        .findViewById(R.id.title);

                holder.intro = (TextView) rowView
                        .findViewById(R.id.intro);
                holder.readMore = rowView.findViewById(R.id.readMoreFrame);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (MainListHolder) rowView.getTag();
            }

            // Unlocked row: it loads the image from the URL or the Uri and falls back to the
            // default drawable when none is set. The resize uses a 100dp width with height 0,
            // which keeps the aspect ratio, and the default image shows as a placeholder while
            // loading.
            if(displayList.get(position).status) {
                //have
                if(displayList.get(position).useImageUrl){

                    String imageUrl = displayList.get(position).image;
                    if(imageUrl != null && imageUrl.length() > 0) {
                        Picasso.with(mContext)
                                .load(imageUrl)
                                .resize((int)BitmapUtils.convertDpToPixel(mContext, 100), 0)
                                .placeholder(R.drawable.image_default)
                                .into(holder.image);
                    } else {
                        Picasso.with(mContext).load(R.drawable.image_default).noFade().into(holder.image);
                    }
                }
                else {

                    Uri imageUri = displayList.get(position).imageUri;
                    if(imageUri != null) {
                        Picasso.with(mContext)
                                .load(imageUri)
                                .resize((int)BitmapUtils.convertDpToPixel(mContext, 100), 0)
                                .placeholder(R.drawable.image_default)
                                .into(holder.image);
                    }
                    else {
                        Picasso.with(mContext).load(R.drawable.image_default).noFade().into(holder.image);
                    }
                }
                // The name and intro are only filled for unlocked rows.
                holder.name.setText(displayList.get(position).spotName);

                holder.intro.setText(displayList.get(position).journalContent);
                // Made visible here because a recycled locked row leaves it invisible.
                holder.readMore.setVisibility(View.VISIBLE);
            }
            else {
                //not have
                Picasso.with(mContext).load(R.drawable.image_storyscreen_lock).noFade().into(holder.image);

                // INVISIBLE rather than GONE keeps the row height the same as an unlocked row.
                holder.name.setText(R.string.not_unlock);
                holder.intro.setText(null);
                holder.readMore.setVisibility(View.INVISIBLE);
            }

            // Set for both states, so locked rows still show their stage label.
            holder.title.setText(displayList.get(position).journalTitle);

            return rowView;
        }

        /**
         * Cached child views of one journal row.
         */
        class MainListHolder {
            private ImageView image;
            private TextView name;
            private TextView title;
            private TextView intro;
            private View readMore;
        }

    }

    /**
     * Spinner of stage names. Its positions match pager pages, because it is built from
     * displayList.
     */
    class SpinnerAdapter extends BaseAdapter  {

        private ArrayList<String> mList;
        private LayoutInflater mInflater;

        /**
         * Stored by setSelected, which also triggers a redraw.
         */
        int selected = 0;

        public SpinnerAdapter(ArrayList<String> list) {
            mList = list;
            mInflater = (LayoutInflater) SolvingContentActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public ArrayList<String> getList() {
            return mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        public void setSelected(int selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The closed spinner view: it reuses a recycled view's holder, or inflates a new one, then
         * refreshes the text with isDropDown set to false.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if(convertView == null){
                convertView = mInflater.inflate(R.layout.solving_content_spinner_adapter,null);
                holder = new ViewHolder(convertView, mList.get(position));
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }

            if( null != holder ){
                holder.updateView(mList.get(position), false);
            }

            return convertView;

        }

        /**
         * Same recycling as getView, but it passes isDropDown as true for the open list.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if(convertView == null){
                convertView = mInflater.inflate(R.layout.solving_content_spinner_adapter,null);
                holder = new ViewHolder(convertView, mList.get(position));
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }

            if( null != holder ){
                holder.updateView(mList.get(position), true);
            }

            return convertView;

        }

        /**
         * Caches the text view of one spinner row and centres its text once, when it is created.
         */
        private class ViewHolder {
            View view;
            TextView nameTextView;

            public ViewHolder( View view  , String item){
                this.view = view;
                nameTextView = (TextView)view.findViewById(R.id.popGameSpinnerItemText);
                nameTextView.setGravity(Gravity.CENTER);
                nameTextView.setText(item);
            }

            /**
             * Called on every bind, because recycled views still show the text of their previous
             * position.
             */
            public void updateView(String item, boolean isDropDown){
                nameTextView.setText(item);

                if(isDropDown) nameTextView.setTextColor(ContextCompat.getColor(SolvingContentActivity.this, R.color.gray14));
                else nameTextView.setTextColor(ContextCompat.getColor(SolvingContentActivity.this, R.color.gray14));
            }
        }

    }

}
