package com.lorrelin.jinsha.jinsha;

import java.io.Serializable;

/**
 * A prize of the redeem list, with what it costs and what the user must have done for it: the
 * user's record counts and finished games are copied into every prize beside its own minimums and
 * required games. pointCostType is "taro" or "sorghum"; redeemBtnText and status drive the redeem
 * button.
 */
public class Souvenir implements Serializable {
    public int id, amountTotal, amountLeft, pointCost, minTravelStamp, minSpotStamp, collectionRecord, travelRecord, status;
    public String name, imageUrl, intro, notice, pointCostType, redeemBtnText;
    public boolean zooFinish, festivalFinish, zooFinishRequired, festivalFinishRequired;

    public Souvenir(int itemId, String itemName, int totalAmount, int amountLeft, int pointCost, String itemImage, String intro, String notice,
                    String pointCostType, String statusText, int minTravelCount, int minSpotCount, int generalRecordCount, int travelRecordCount,
                    boolean userFinishedGameAtTaipeiZoo, boolean userFinishedGameAtJinsha, boolean finishRequiredGameAtTaipeiZoo,
                    boolean finishRequiredGameAtJinsha, int status) {
        this.id = itemId;
        this.name = itemName;
        this.amountTotal = totalAmount;
        this.amountLeft = amountLeft;
        this.pointCost = pointCost;
        this.imageUrl = itemImage;
        this.intro = intro;
        this.notice = notice;
        this.pointCostType = pointCostType;
        this.redeemBtnText = statusText;
        this.minTravelStamp = minTravelCount;
        this.minSpotStamp = minSpotCount;
        this.collectionRecord = generalRecordCount;
        this.travelRecord = travelRecordCount;
        this.zooFinish = userFinishedGameAtTaipeiZoo;
        this.festivalFinish = userFinishedGameAtJinsha;
        this.zooFinishRequired = finishRequiredGameAtTaipeiZoo;
        this.festivalFinishRequired = finishRequiredGameAtJinsha;
        this.status = status;
    }
}
