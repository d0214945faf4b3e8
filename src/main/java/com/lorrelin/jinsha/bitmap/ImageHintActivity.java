package com.lorrelin.jinsha.bitmap;

/**
 * The puzzle's picture hints, shown in the image pager with the same extras.
 */
public class ImageHintActivity extends ImagePagerActivity {
}
