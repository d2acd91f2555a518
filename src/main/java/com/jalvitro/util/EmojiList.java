/*
 * Holds the tag list as an instance array and builds the tag-to-picture map on request. The two
 * must stay in step, because the map is built by index from emojis.
 */
package com.jalvitro.util;

import com.jalvitro.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The expressions a message can hold. In the text each is written as its tag, e.g. "[微笑]";
 * emojis gives the tags in panel order and getEmojiMap the picture for each tag.
 */
public class EmojiList {
    /**
     * Order matters: the tag at index i is the i-th cell of the panel and pairs with emoji_(i+1)
     * in getEmojiMap. getEmojiMap reads this array at call time, so a tag changed here changes the
     * map key as well.
     */
    public String[] emojis = {
            "[微笑]",
            "[撇嘴]",
            "[色]",
            "[发呆]",
            "[得意]",
            "[流泪]",
            "[害羞]",
            "[闭嘴]",
            "[睡]",
            "[大哭]",
            "[尴尬]",
            "[发怒]",
            "[调皮]",
            "[呲牙]",
            "[惊讶]",
            "[难过]",
            "[酷]",
            "[冷汗]",
            "[抓狂]",
            "[吐]",
            "[偷笑]",
            "[愉快]",
            "[白眼]",
            "[傲慢]"
    };

    /**
     * Builds a new LinkedHashMap on every call, so iteration follows panel order. A new tag needs
     * both an array entry and a put here; without the put, a lookup of that tag returns null.
     */
    public Map<String, Integer> getEmojiMap() {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put(emojis[0], R.drawable.emoji_01);
        map.put(emojis[1], R.drawable.emoji_02);
        map.put(emojis[2], R.drawable.emoji_03);
        map.put(emojis[3], R.drawable.emoji_04);
        map.put(emojis[4], R.drawable.emoji_05);
        map.put(emojis[5], R.drawable.emoji_06);
        map.put(emojis[6], R.drawable.emoji_07);
        map.put(emojis[7], R.drawable.emoji_08);
        map.put(emojis[8], R.drawable.emoji_09);
        map.put(emojis[9], R.drawable.emoji_10);
        map.put(emojis[10], R.drawable.emoji_11);
        map.put(emojis[11], R.drawable.emoji_12);
        map.put(emojis[12], R.drawable.emoji_13);
        map.put(emojis[13], R.drawable.emoji_14);
        map.put(emojis[14], R.drawable.emoji_15);
        map.put(emojis[15], R.drawable.emoji_16);
        map.put(emojis[16], R.drawable.emoji_17);
        map.put(emojis[17], R.drawable.emoji_18);
        map.put(emojis[18], R.drawable.emoji_19);
        map.put(emojis[19], R.drawable.emoji_20);
        map.put(emojis[20], R.drawable.emoji_21);
        map.put(emojis[21], R.drawable.emoji_22);
        map.put(emojis[22], R.drawable.emoji_23);
        map.put(emojis[23], R.drawable.emoji_24);
        return map;
    }
}
