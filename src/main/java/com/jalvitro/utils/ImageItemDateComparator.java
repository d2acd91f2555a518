/*
 * Sorts ImageItems by modifiedDate, newest first: the later date compares as smaller, equal dates
 * give 0, and a null on either side returns -1.
 */
package com.jalvitro.utils;

import com.jalvitro.choisepic.ImageItem;

import java.util.Comparator;

/**
 * 图片列表比较对象，按修改时间降序。
 */
 public class ImageItemDateComparator  implements Comparator<ImageItem> {

    @Override
    public int compare(ImageItem lhs, ImageItem rhs) {
        if (lhs == null || rhs == null) {
            return -1;
        }

        if (lhs.modifiedDate < rhs.modifiedDate) {
            return 1;
        } else if (lhs.modifiedDate == rhs.modifiedDate) {
            return 0;
        } else {
            return -1;
        }
    }
}
