package com.lorrelin.jinsha.playgame;

import android.os.Build;
import android.os.Bundle;

import com.lorrelin.jinsha.file.FilesReader;
import com.lorrelin.jinsha.object.GalleryObject;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ARGalleryActivity's photo preview. Its "data" bundle names the gallery (dirFilter "filter_spot"
 * or "filter_all" with the spot key as id, "filter_puzzle" with the puzzle id) and the index of
 * the tapped photo in it (selected). The gallery's photos are listed again in the same order and
 * that one is shown on ImagePreviewActivity, with share and delete.
 */
public class ImagePreviewOld extends ImagePreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            ArrayList<String> photos = galleryPhotos(data.getString("dirFilter"), data.getInt("id", -1));
            int selected = data.getInt("selected");
            if (selected < photos.size()) {
                data.putString("image", photos.get(selected));
                getIntent().putExtra("data", data);
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Newest first, from MediaStore's DCIM/Jinsha from API 29, else from the screenshot folder. A
     * photo belongs by the part of its name before the first "_": "P" + id for a puzzle, the spot
     * key for a spot, any spot of the loaded game for filter_all.
     */
    private ArrayList<String> galleryPhotos(String dirFilter, int id) {
        ArrayList<String> photos = new ArrayList<>();
        boolean puzzle = "filter_puzzle".equals(dirFilter), all = "filter_all".equals(dirFilter);
        String key = puzzle ? "P" + id : Integer.toString(id);
        if (Build.VERSION.SDK_INT >= 29) {
            ArrayList<GalleryObject> list = puzzle ? FilesReader.getPuzzleDCIMImages(this, getContentResolver(), id, key)
                    : FilesReader.getStageDCIMImages(this, getContentResolver(), id, key, all);
            if (list != null) {
                for (GalleryObject item : list)
                    photos.add(item.getFilePath());
            }
        } else {
            List<File> files = FilesReader.getListFiles(new File(Constant.SCREENSHOT_FOLDER_PATH));
            if (files != null) {
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                });
                for (File file : files) {
                    String name = file.getName().split("_")[0];
                    if (all ? name.matches("-?\\d+") && StaticVarRestore.gamePlayO != null
                            && StaticVarRestore.gamePlayO.getStageByKeyId(Integer.valueOf(name)) != null : name.equals(key))
                        photos.add("file://" + file.getPath());
                }
            }
        }
        return photos;
    }
}
