/*
 * Splits a full emoji array into grid pages of at most 23 emojis each, appends the delete marker
 * to every page and wraps each page in an EmojiconGridFragment. A null or empty array gives null
 * rather than an empty list, so callers must be ready for null.
 */
package com.netease.camera.emojicon;

import com.netease.camera.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiconPaginator {

    public static List<EmojiconGridFragment> paginate(Emojicon[] dataset,
            EmojiconClickListener clickListener, boolean useSystemDefault) {
        List<EmojiconGridFragment> pages = null;

        if (dataset != null && dataset.length != 0) {
            pages = new ArrayList<EmojiconGridFragment>();

            List<Emojicon> data = Arrays.asList(dataset);
            int step = 23;
            int datasetSize = dataset.length;
            // Adding 0.0 forces floating-point division so ceil rounds up. For example, 50 emojis
            // give ceil(2.17) = 3 pages.
            int pageCount = (int) Math.ceil(datasetSize / (step + 0.0));

            for (int i = 0; i < pageCount; i++) {
                int start = i * step;
                // The last page is clipped to the array's end. With 50 emojis, page 2 covers
                // indexes 46 to 50, so it holds 4 emojis.
                int end = (start + step) > datasetSize ? datasetSize : (start + step);

                List<Emojicon> subList = data.subList(start, end);
                // The items are copied into a new list because subList is only a view of the
                // backing array and cannot grow to take the marker.
                List<Emojicon> emojis = new ArrayList<Emojicon>();

                for (Emojicon emoji : subList) {
                    emojis.add(emoji);
                }

                /**
                 * Append delete button as last row's last item
                 */
                emojis.add(new Emojicon("QgDelBtnFakeEmoji"));

                Emojicon[] emojisArray = new Emojicon[emojis.size()];
                for (int j = 0; j < emojis.size(); j++) {
                    emojisArray[j] = emojis.get(j);
                }

                pages.add(EmojiconGridFragment.newInstance(emojisArray, clickListener, useSystemDefault));
            }
        }

        return pages;
    }

}
