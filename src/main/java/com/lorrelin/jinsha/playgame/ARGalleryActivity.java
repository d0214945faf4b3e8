/*
 * Shows a three-column grid of AR screenshots for either one stage or one puzzle taken from the
 * shared game state, and lets the user open, multi-select and delete them. loadData picks the mode
 * from the launching intent and builds the adapter, then the load methods fill galleryList either
 * from the media store (API 29 and up) or by scanning the screenshot folder and matching filename
 * prefixes. Deletions, media store changes seen by MyObserver and the local "update_gallery"
 * broadcast all lead back into the same load methods, followed by updateSelection to keep the
 * toolbar in step. inSelectionMode and filterAll are shared flags read by the click handlers, the
 * options menu and every reload path.
 */
package com.lorrelin.jinsha.playgame;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.file.FilesFolderDelete;
import com.lorrelin.jinsha.file.FilesReader;
import com.lorrelin.jinsha.object.GalleryObject;
import com.lorrelin.jinsha.object.Puzzle;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ARGalleryActivity extends ImmersiveActivity {

    Toolbar mToolbar;
    TextView toolbarTitle, titleDelete;
    RecyclerView recyclerView;
    TextView recyclerNoDataMsg;
    GalleryRecyclerAdapter recyclerAdapter;
    StagePlayObject mStage;
    Puzzle mPuzzle;
    ArrayList<GalleryObject> galleryList;
    Dialog customDialog;
    MyObserver myObserver;
    ContentResolver contentResolver;
    /**
     * Created with no looper argument, so MyObserver callbacks are delivered on the looper of the
     * thread that builds the activity, which lets them touch views directly.
     */
    Handler handler = new Handler();

    /**
     * True while the adapter reports a non-null selection list; it switches taps from opening an
     * image to toggling it and hides the filter menu items.
     */
    boolean inSelectionMode = false;
    /**
     * Records which filter the shown stage list was last loaded with: true for files of every
     * known stage, false for this stage only. It is written only at the end of a successful
     * loadStageImageFiles.
     */
    boolean filterAll = false;

    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_gallery);

        if (contentResolver == null)
            contentResolver = getContentResolver();

        if (myObserver == null)
            myObserver = new MyObserver(handler);

        // The observer is registered before loadData so media store changes for external images,
        // including descendant URIs, trigger a reload for as long as the activity lives; onDestroy
        // removes it.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, myObserver);

        initialViews();

        showProgressDialog();

        loadData();

        closeProgressDialog();

        // Both delete paths send "update_gallery" after each item, so this receiver reloads the
        // grid once per deleted image.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                new IntentFilter("update_gallery"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering is wrapped so a failure here cannot stop the content observer below from
        // being removed.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        } catch (Exception ignore) {
        }

        contentResolver.unregisterContentObserver(myObserver);
    }

    @Override
    public boolean onSupportNavigateUp() {
        backAction();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only a second press, with nothing selected, closes the
        // screen.
        backAction();
    }

    private void backAction() {
        if (!inSelectionMode) {
            finishActivity();
        } else {
            // Clearing the selection makes getSelectionList report null, so updateSelection
            // restores the normal toolbar.
            recyclerAdapter.clearSelection();
            updateSelection();
        }
    }

    private void finishActivity() {
        finish();//finishing activity
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ar_gallery, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is kept so it can be referred to later; invalidateOptionsMenu calls from
        // updateSelection and loadData re-run this method.
        this.menu = menu;
        MenuItem filterAll = menu.findItem(R.id.filterAll);
        MenuItem filterOne = menu.findItem(R.id.filterOne);

        // The stage filters only make sense in stage mode with no selection in progress, so puzzle
        // mode and selection mode both hide them.
        if (!inSelectionMode && mPuzzle == null) {
            filterAll.setVisible(true);
            filterOne.setVisible(true);
        } else {
            filterAll.setVisible(false);
            filterOne.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.filterAll:
                // Reloads only when the choice differs from the current filter, so tapping the
                // active filter does no work.
                if (!filterAll)
                    loadStageImageFiles(true);
                return true;

            case R.id.filterOne:
                if (filterAll)
                    loadStageImageFiles(false);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initialViews() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // The up arrow ends in onSupportNavigateUp, which goes through backAction like the back
        // key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.gallery);

        titleDelete = findViewById(R.id.toolbar_text_btn);
        titleDelete.setText(R.string.review_delete_stage);
        titleDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any earlier confirmation dialog is dismissed first so only one is on screen at a
                // time.
                if (customDialog != null)
                    customDialog.dismiss();

                customDialog = SystemDialog.systemMessageDialog(
                        ARGalleryActivity.this,
                        null,
                        getString(R.string.ar_photo_delete_hint),
                        getString(R.string.yes),
                        R.color.light_red2,
                        new SystemDialog.SystemDialogMethod() {
                            @Override
                            public void systemDialogOnClick() {
                                // The selection is read when the user confirms, not when the
                                // dialog opens; a null list means nothing is deleted.
                                ArrayList<GalleryObject> list = recyclerAdapter.getSelectionList();
                                if (list != null) {
                                    for (GalleryObject item : list) {
                                        if (Build.VERSION.SDK_INT >= 29) {
                                            deleteImageByCR(Uri.parse(item.getFilePath()));
                                        } else {
                                            deleteImage(Uri.parse(item.getFilePath()));
                                        }
                                    }
                                }
                            }
                        },
                        getString(R.string.no),
                        R.color.gray14,
                        null);

                if (customDialog != null && !customDialog.isShowing())
                    customDialog.show();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerNoDataMsg = findViewById(R.id.recyclerNoDataMsg);
    }

    /**
     * Deletes the file of the same name inside the screenshot folder, then asks the media scanner
     * to rescan it so the media store drops its entry, and finally triggers a gallery reload. Any
     * exception is printed and the remaining items still get their own call.
     */
    private void deleteImage(Uri previewUri) {
        if (previewUri != null) {
            try {
                FilesFolderDelete.deleteFileDirectory(Constant.SCREENSHOT_FOLDER_PATH +
                        getFileName(previewUri));

                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", previewUri));

                // Scanning the now missing path lets the media store forget it; the callback only
                // logs the path.
                MediaScannerConnection.scanFile(
                        ARGalleryActivity.this,
                        new String[]{Constant.SCREENSHOT_FOLDER_PATH + getFileName(previewUri)},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (path != null)
                                    Log.d("scan complete", path);
                            }
                        }
                );

                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_gallery"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the media store row behind the URI and triggers a reload; a failure on one item is
     * printed and does not stop the others.
     */
    private void deleteImageByCR(Uri previewUri) {
        if (previewUri != null) {
            try {
                contentResolver.delete(previewUri, null, null);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_gallery"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the mode from the intent: "spot_key_id" selects the matching stage from
     * StaticVarRestore.gamePlayO, "puzzle_id" selects that game's puzzle. If neither gives a stage
     * or a puzzle, for example because the shared game state is null, the screen closes at once.
     */
    private void loadData() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("spot_key_id")) {
                int id = getIntent().getIntExtra("spot_key_id", -1);
                if (StaticVarRestore.gamePlayO != null) {
                    for (StagePlayObject item : StaticVarRestore.gamePlayO.getStageList()) {
                        if (item.getSpotKeyId() == id) {
                            mStage = item;
                            break;
                        }
                    }
                }
            } else if (getIntent().hasExtra("puzzle_id")) {
                // Only the presence of the extra matters; the puzzle comes from the shared game
                // state, not from this value.
                getIntent().getIntExtra("puzzle_id", -1);
                if (StaticVarRestore.gamePlayO != null) {
                    mPuzzle = StaticVarRestore.gamePlayO.getPuzzle();
                }
            }
        }

        if (mStage != null) {
            galleryList = new ArrayList<>();
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            // A 2dp gap is turned into pixels for the grid spacing between the three columns.
            int space = (int) BitmapUtils.convertDpToPixel(this, 2);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, space, space, false));
            recyclerAdapter = new GalleryRecyclerAdapter(
                    galleryList,  //Get the list and set it in the adapter.
                    this,
                    new GalleryRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(GalleryObject item) {
                            // A tap opens the preview normally, but in selection mode it toggles
                            // the item instead, while a long press always toggles and so is how
                            // selection mode starts.
                            if (!inSelectionMode)
                                openImage(item);
                            else
                                imageSelection(item);
                        }
                    },
                    new GalleryRecyclerAdapter.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(GalleryObject item) {
                            imageSelection(item);
                        }
                    },
                    null
            );
            // Stable IDs let the RecyclerView keep item identity across the notifyDataSetChanged
            // calls made on every reload.
            recyclerAdapter.setHasStableIds(true);
            recyclerView.setAdapter(recyclerAdapter);//set the recycler adapter

            // A stage screen starts showing only its own stage's images.
            loadStageImageFiles(false);
        } else if (mPuzzle != null) {
            // Rebuilds the menu now that mPuzzle is set, so onPrepareOptionsMenu hides the stage
            // filter items.
            invalidateOptionsMenu();
            galleryList = new ArrayList<>();
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            int space = (int) BitmapUtils.convertDpToPixel(this, 2);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, space, space, false));
            recyclerAdapter = new GalleryRecyclerAdapter(
                    galleryList,  //Get the list and set it in the adapter.
                    this,
                    new GalleryRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(GalleryObject item) {
                            if (!inSelectionMode)
                                openImage(item);
                            else
                                imageSelection(item);
                        }
                    },
                    new GalleryRecyclerAdapter.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(GalleryObject item) {
                            imageSelection(item);
                        }
                    },
                    null
            );
            recyclerAdapter.setHasStableIds(true);
            recyclerView.setAdapter(recyclerAdapter);//set the recycler adapter

            loadPuzzleImageFiles();
        } else {
            finishActivity();
        }
    }

    /**
     * Passes the preview screen the current filter, the stage or puzzle id and the index of the
     * tapped image inside galleryList, so it can rebuild the same ordered list and start at that
     * image.
     */
    private void openImage(GalleryObject selectedItem) {
        if (selectedItem != null && galleryList != null) {
            // Index 0 is used if no entry matches the tapped item.
            String[] arrayImage = new String[galleryList.size()];
            int selected = 0;
            for (int i = 0; i < galleryList.size(); i++) {
                GalleryObject item = galleryList.get(i);
                arrayImage[i] = item.getFilePath();

                if (selectedItem.getFilePath() == item.getFilePath())
                    selected = i;
            }

            final Intent intent = new Intent(this, ImagePreviewOld.class);

            Bundle bundle = new Bundle();
            // Puzzle previews are flagged as shareable and filtered by puzzle id; stage previews
            // use either all stages or the single spot id, matching the filter the grid was loaded
            // with.
            if (mPuzzle != null) {
                bundle.putBoolean("share", true);
                bundle.putString("dirFilter", "filter_puzzle");
                bundle.putInt("id", mPuzzle.getId());
            } else {
                if (filterAll) {
                    bundle.putString("dirFilter", "filter_all");
                } else {
                    bundle.putString("dirFilter", "filter_spot");
                    bundle.putInt("id", mStage.getSpotKeyId());
                }
            }

            bundle.putInt("selected", selected);
            intent.putExtra("data", bundle);

            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Flips the item's own selected flag, then derives the mode and toolbar from the adapter's
     * selection and redraws every cell so checkmarks update.
     */
    private void imageSelection(GalleryObject itemO) {
        if (itemO != null) {
            itemO.setSelected(!itemO.isSelected());
            updateSelection();

            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Derives selection mode from the adapter instead of keeping a counter, so clears, deletions
     * and reloads all settle to the right state when this runs.
     */
    private void updateSelection() {
        ArrayList<GalleryObject> selectedList = recyclerAdapter.getSelectionList();

        inSelectionMode = selectedList != null;
        // Holders are kept from being recycled while selecting.
        recyclerAdapter.setHolderRecyclable(!inSelectionMode);

        if (inSelectionMode) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gray14));
            // With 2 of 9 images selected the title reads the select string followed by "(2/9)";
            // the total is the adapter's full item count.
            toolbarTitle.setText(getString(R.string.select) + "(" + selectedList.size() +
                    "/" + recyclerAdapter.getItemCount() + ")");
            titleDelete.setVisibility(View.VISIBLE);
        } else {//selectedList == null
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));
            toolbarTitle.setText(R.string.gallery);
            titleDelete.setVisibility(View.GONE);
        }

        // Re-runs onPrepareOptionsMenu so the filter items hide or reappear with the mode.
        invalidateOptionsMenu();
    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Puzzle mode is checked first; stage mode reloads with the filter already in use so a
            // delete keeps the same view.
            if (mPuzzle != null) {
                loadPuzzleImageFiles();
            } else if (mStage != null) {
                loadStageImageFiles(filterAll);
            }

            // After a reload the old selection may be gone, so the toolbar and mode are
            // recalculated.
            if (inSelectionMode) {
                updateSelection();
            }
        }
    };

    /**
     * For content URIs the display name column from the resolver is used; otherwise, or if the
     * query gives nothing, the text after the last slash of the path is returned, e.g.
     * "/a/b/P3_x.jpg" gives "P3_x.jpg".
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Loads images for the current stage, or when flag is true for every stage the game knows. On
     * API 29 and up the query is delegated to FilesReader; below that the screenshot folder is
     * listed, sorted newest first and filtered by the filename prefix before the first underscore.
     */
    private void loadStageImageFiles(boolean flag) {
        if (mStage != null && StaticVarRestore.gamePlayO != null) {

            int spotKeyId = mStage.getSpotKeyId();
            String stageString = Integer.toString(spotKeyId);

            if (Build.VERSION.SDK_INT >= 29) {
                ArrayList<GalleryObject> list = FilesReader.getStageDCIMImages(ARGalleryActivity.this,
                        contentResolver, spotKeyId, stageString, flag);

                // A null query result empties the grid and shows the no-data message; filterAll is
                // left unchanged on this early return.
                if (list == null) {
                    galleryList = new ArrayList<>();
                    recyclerAdapter.setData(galleryList);
                    recyclerAdapter.notifyDataSetChanged();
                    recyclerNoDataMsg.setVisibility(View.VISIBLE);

                    return;
                } else {
                    galleryList = list;
                }
            } else {
                File appDirectory = new File(Constant.SCREENSHOT_FOLDER_PATH);
                List<File> myImageFileList = FilesReader.getListFiles(appDirectory);

                // A null listing, as when the folder cannot be read, is handled the same way as an
                // empty query.
                if (myImageFileList == null) {
                    galleryList = new ArrayList<>();
                    recyclerAdapter.setData(galleryList);
                    recyclerAdapter.notifyDataSetChanged();
                    recyclerNoDataMsg.setVisibility(View.VISIBLE);

                    return;
                }

                //Sort the list according to last modified
                Collections.sort(myImageFileList, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        // Sorts newest first: if file1 was modified at 2000 and file2 at 1000,
                        // diff is 1000 and file1 is placed before file2.
                        long diff = file1.lastModified() - file2.lastModified();
                        if (diff > 0)//o1 > o2
                            return -1;
                        else if (diff == 0) //o1 == o2
                            return 0;
                        else //01 < 02
                            return 1;
                    }
                });

                //Read array data
                ArrayList<GalleryObject> list = new ArrayList<>();

                for (File myImageFile : myImageFileList) {
                    // A name like "12_1.jpg" splits to "12" as the stage key.
                    String[] keyStr = myImageFile.getName().split("_");
                    if (keyStr[0] != null) {
                        if (flag) {
                            // In all-stages mode the prefix must be an integer, optionally
                            // negative, that resolves to a stage, so puzzle files with a "P"
                            // prefix are skipped.
                            if (keyStr[0].matches("-?\\d+")) {
                                if (StaticVarRestore.gamePlayO.getStageByKeyId(Integer.valueOf(keyStr[0])) != null) {
                                    list.add(new GalleryObject(spotKeyId, "file://" + myImageFile.getPath()));
                                }
                            }
                        } else {
                            // In single-stage mode the prefix must equal this stage's id as text,
                            // so "12_..." matches stage 12 but not stage 1.
                            if (keyStr[0].equals(stageString)) {
                                list.add(new GalleryObject(spotKeyId, "file://" + myImageFile.getPath()));
                            }
                        }
                    }
                }

                galleryList = list;
            }

            recyclerAdapter.setData(galleryList);
            recyclerAdapter.notifyDataSetChanged();
            if (galleryList == null || galleryList.size() == 0)
                recyclerNoDataMsg.setVisibility(View.VISIBLE);
            else
                recyclerNoDataMsg.setVisibility(View.GONE);

            // Scrolls to the first, newest, image after a reload.
            if (recyclerAdapter.getItemCount() > 0)
                recyclerView.smoothScrollToPosition(0);

            // The filter is recorded only after the list is in place, so the menu handler compares
            // against what is actually shown.
            filterAll = flag;
        }
    }

    /**
     * Loads the current puzzle's images. On API 29 and up FilesReader returns them; below that the
     * screenshot folder is sorted newest first and kept only where the name begins with "P" plus
     * the puzzle id and an underscore, e.g. "P7_..." for puzzle 7.
     */
    private void loadPuzzleImageFiles() {
        if (mPuzzle != null && StaticVarRestore.gamePlayO != null) {

            int id = mPuzzle.getId();
            String puzzleStr = "P" + id;
            if (Build.VERSION.SDK_INT >= 29) {
                ArrayList<GalleryObject> list = FilesReader.getPuzzleDCIMImages(ARGalleryActivity.this,
                        contentResolver, id, puzzleStr);

                // As in the stage path, the adapter is emptied and the no-data message is shown.
                if (list == null) {
                    galleryList = new ArrayList<>();
                    recyclerAdapter.setData(galleryList);
                    recyclerAdapter.notifyDataSetChanged();
                    recyclerNoDataMsg.setVisibility(View.VISIBLE);

                    return;
                } else {
                    galleryList = list;
                }
            } else {
                File appDirectory = new File(Constant.SCREENSHOT_FOLDER_PATH);
                List<File> myImageFileList = FilesReader.getListFiles(appDirectory);

                if (myImageFileList == null) {
                    galleryList = new ArrayList<>();
                    recyclerAdapter.setData(galleryList);
                    recyclerAdapter.notifyDataSetChanged();
                    recyclerNoDataMsg.setVisibility(View.VISIBLE);

                    return;
                }

                //Sort the list according to last modified
                Collections.sort(myImageFileList, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        long diff = file1.lastModified() - file2.lastModified();
                        if (diff > 0)//o1 > o2
                            return -1;
                        else if (diff == 0) //o1 == o2
                            return 0;
                        else //01 < 02
                            return 1;
                    }
                });

                //Read array data
                ArrayList<GalleryObject> list = new ArrayList<>();

                // The prefix must equal the whole key, so puzzle 7 does not pick up "P70_..."
                // files.
                for (File myImageFile : myImageFileList) {
                    String[] keyStr = myImageFile.getName().split("_");
                    if (keyStr[0] != null) {
                        if (keyStr[0].equals(puzzleStr)) {
                            list.add(new GalleryObject(id, "file://" + myImageFile.getPath()));
                        }
                    }
                }

                galleryList = list;
            }

            recyclerAdapter.setData(galleryList);
            recyclerAdapter.notifyDataSetChanged();
            if (galleryList == null || galleryList.size() == 0)
                recyclerNoDataMsg.setVisibility(View.VISIBLE);
            else
                recyclerNoDataMsg.setVisibility(View.GONE);

            if (recyclerAdapter.getItemCount() > 0)
                recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Reloads the grid whenever the media store reports a change under the external images URI,
     * using the same order of steps as the update broadcast.
     */
    class MyObserver extends ContentObserver {

        public MyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Routes the older single-argument callback into the two-argument one so both lead to
            // the same reload.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (mPuzzle != null) {
                loadPuzzleImageFiles();
            } else if (mStage != null) {
                loadStageImageFiles(filterAll);
            }

            // A change in the media store may remove selected items, so the selection state and
            // toolbar are recalculated afterwards.
            if (inSelectionMode) {
                updateSelection();
            }
        }
    }
}
