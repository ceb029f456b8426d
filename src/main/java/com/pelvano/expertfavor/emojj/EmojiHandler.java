/*
 * Turns emoji tags such as "{f:7}" in text into image spans, using a fixed table from tag number
 * to drawable resource that a static block fills once at class load. addEmojis clears earlier
 * EmojiSpans, finds each tag and looks up its number with cusEmojisResource. getCusEmojisResource
 * does the reverse, from a drawable back to its number.
 */
package com.pelvano.expertfavor.emojj;

import android.content.Context;
import android.text.Spannable;

import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * customize Emoji handle class
 * 
 */

public final class EmojiHandler {

	/**
	 * maps the number in an emoji tag, e.g. "{f:1}", to its drawable
	 * resource.
	 */

	public final static Map<Integer, Integer> sCustomizeEmojisMap = new HashMap<Integer, Integer>();

	/**
	 * Drawables in number order: index i holds the drawable of tag number i + 1.
	 */
	public static List<Integer> cusEmojiList = new ArrayList<Integer>();

	static {
		sCustomizeEmojisMap.put(1, R.drawable.emoji_1);
		sCustomizeEmojisMap.put(2, R.drawable.emoji_2);
		sCustomizeEmojisMap.put(3, R.drawable.emoji_3);
		sCustomizeEmojisMap.put(4, R.drawable.emoji_4);
		sCustomizeEmojisMap.put(5, R.drawable.emoji_5);
		sCustomizeEmojisMap.put(6, R.drawable.emoji_6);
		sCustomizeEmojisMap.put(7, R.drawable.emoji_7);
		sCustomizeEmojisMap.put(8, R.drawable.emoji_8);
		sCustomizeEmojisMap.put(9, R.drawable.emoji_9);
		sCustomizeEmojisMap.put(10, R.drawable.emoji_10);
		sCustomizeEmojisMap.put(11, R.drawable.emoji_11);
		sCustomizeEmojisMap.put(12, R.drawable.emoji_12);
		sCustomizeEmojisMap.put(13, R.drawable.emoji_13);
		sCustomizeEmojisMap.put(14, R.drawable.emoji_14);
		sCustomizeEmojisMap.put(15, R.drawable.emoji_15);
		sCustomizeEmojisMap.put(16, R.drawable.emoji_16);
		sCustomizeEmojisMap.put(17, R.drawable.emoji_17);
		sCustomizeEmojisMap.put(18, R.drawable.emoji_18);
		sCustomizeEmojisMap.put(19, R.drawable.emoji_19);
		sCustomizeEmojisMap.put(20, R.drawable.emoji_20);
		sCustomizeEmojisMap.put(21, R.drawable.emoji_21);
		sCustomizeEmojisMap.put(22, R.drawable.emoji_22);
		sCustomizeEmojisMap.put(23, R.drawable.emoji_23);
		sCustomizeEmojisMap.put(24, R.drawable.emoji_24);
		sCustomizeEmojisMap.put(25, R.drawable.emoji_25);
		// Keys run without gaps from 1 to 25, so key i + 1 is always present and the list gets 25
		// entries in order.
		for (int i = 0; i < sCustomizeEmojisMap.size(); i++) {
			cusEmojiList.add(sCustomizeEmojisMap.get(i + 1));
		}
	}

	private EmojiHandler() {
	}

	/**
	 * Reverse lookup: scans every entry and returns the number whose drawable equals key, so
	 * R.drawable.emoji_3 gives 3; a drawable not in the table gives 0.
	 */
	public static int getCusEmojisResource(Integer key) {
		int result = 0;
		Set<Map.Entry<Integer, Integer>> es = EmojiHandler.sCustomizeEmojisMap
				.entrySet();
		for (Iterator<Map.Entry<Integer, Integer>> it = es.iterator(); it.hasNext();) {
			Map.Entry<Integer, Integer> entry = it.next();
			if (entry.getValue().equals(key)) {
				result = entry.getKey();
			}
		}
		return result;
	}

	private static int cusEmojisResource(int key) {
		Integer resource = sCustomizeEmojisMap.get(key);
		// Unmapped numbers give 0, e.g. "{f:99}", so addEmojis leaves that tag as plain text.
		return resource == null ? 0 : resource;
	}

	public static void addEmojis(Context context, Spannable text,
			int emojiTextSize) {
		int textLength = text.length();
		// Clears spans from an earlier call so a rerun on the same text does not stack a second
		// span over each tag.
		EmojiSpan[] oldSpans = text.getSpans(0, textLength, EmojiSpan.class);
		for (int i = 0; i < oldSpans.length; i++) {
			text.removeSpan(oldSpans[i]);
		}
		String regex = "\\{f:\\d{1,9}\\}";
		Pattern pattern = Pattern.compile(regex);
		// toString() keeps the Spannable's indices, so matcher.start() and end() serve directly as
		// span bounds.
		Matcher matcher = pattern.matcher(text.toString());
		while (matcher.find()) {
			String tag = matcher.group();
			int start = tag.indexOf("{f:");
			int end = tag.indexOf("}");
			if (start > -1) {
				// Digits between "{f:" and "}": "{f:12}" gives 12. The pattern takes at most 9
				// digits, so the number always fits an int.
				int resourceId = cusEmojisResource(Integer.valueOf(tag
						.substring(3, end)));
				if (resourceId > 0) {
					// The span covers the whole tag, so the image shows in its place;
					// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of it.
					text.setSpan(new EmojiSpan(context, resourceId,
							(int) (BaseActivity.W * 0.055555556f)),
							matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
}
