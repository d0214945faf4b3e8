/*
 * Holds one guide's summary as plain public fields that the constructor copies one by one from its
 * arguments, with no checks or defaults, so a null argument stays null in its field.
 */
package com.lorrelin.jinsha.object;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Summary of one guide, as listed by the server and as stored in game_data.
 */
public class ArGame {
    public int id;
    public Bitmap image;
    /**
     * url receives the guide_image_url argument, while displayImgUrl and mediumImgUrl receive
     * imgUrl and imgUrlMedium; the three are separate image addresses.
     */
    public String name, description, url, author, date, city, cityEng;
    public String displayImgUrl, mediumImgUrl, stageImage;
    public double stars;
    /**
     * version, zipVersion and popVersion are kept apart, so the guide, its zip and its pop file
     * each carry their own version number.
     */
    public int type, rankCount, version, zipVersion, popVersion, downloadCount, isPublic, indoor;
    public long price;
    public boolean hasSound;
    public UserObject userObj;
    public String[] relationGuides;
    public String adPreview, adCover;
    public String guideZipUrl, guidePopUrl;
    /**
     * The ad lists are not constructor arguments; they start empty and are filled by callers,
     * separately from the adPreview and adCover strings.
     */
    public ArrayList<AdObject> adCoverList = new ArrayList<AdObject>();
    public ArrayList<AdObject> adPreviewList = new ArrayList<AdObject>();
    private int hasPurchased, hasMerch;

    /**
     * Arguments map to fields in parameter order under shorter names, e.g. guide_zip_version goes
     * to zipVersion and zip_path to guideZipUrl.
     */
    public ArGame(int guide_id, Bitmap gittur, String guide_name, String description, String guide_image_url, double game_avg_rank,
                  int game_type, int guide_rank_count, String game_stage_image, String creator_name, String update_time, String region,
                  String region_eng, int game_version, int guide_zip_version, int guide_pop_version, int guide_download_count,
                  String imgUrl, String imgUrlMedium, int isPublic, long guide_price, boolean stage_voice_check, UserObject user_object,
                  String[] relation_guides, int indoor, String ad_preview, String ad_cover, String zip_path, String pop_url) {
        this.id = guide_id;
        this.image = gittur;
        this.name = guide_name;
        this.description = description;
        this.url = guide_image_url;
        this.stars = game_avg_rank;
        this.type = game_type;
        this.rankCount = guide_rank_count;
        this.stageImage = game_stage_image;
        this.author = creator_name;
        this.date = update_time;
        this.city = region;
        this.cityEng = region_eng;
        this.version = game_version;
        this.zipVersion = guide_zip_version;
        this.popVersion = guide_pop_version;
        this.downloadCount = guide_download_count;
        this.displayImgUrl = imgUrl;
        this.mediumImgUrl = imgUrlMedium;
        this.isPublic = isPublic;
        this.price = guide_price;
        this.hasSound = stage_voice_check;
        this.userObj = user_object;
        this.relationGuides = relation_guides;
        this.indoor = indoor;
        this.adPreview = ad_preview;
        this.adCover = ad_cover;
        this.guideZipUrl = zip_path;
        this.guidePopUrl = pop_url;
    }

    public void setHasPurchased(int hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    public void setHasMerch(int hasMerch) {
        this.hasMerch = hasMerch;
    }
}
