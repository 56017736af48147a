/*
 * Splits the given LimitedContent items into single-item thumbnails and combo thumbnails, then
 * packs them into pages in arrangedList. Combos come first, in pages of three. Single items fill a
 * part-filled last combo page, and the rest go into pages of up to eight. Each page keeps its
 * thumbnails and their indexes in a combined numbering: combos take 0..comboCount-1 and single
 * items follow. This numbering matches positions in contents only when all combos come before the
 * single items.
 */
package com.renrirel.milo.limited;

import android.content.Context;

import com.renrirel.milo.R;
import com.renrirel.milo.enums.ArrangedType;

import java.util.ArrayList;

public class LimitedTheme {
	public Context context;
	/**
	 * Replaced in the constructor by the localized theme string.
	 */
	public String name = "Limited";
	public String thumbName= "file:///android_asset/content_bottombar_limit.png";
	public ArrayList contentThumbs;
	public ArrayList comboThumbs;
	public ArrayList contents;

	public ArrayList arrangedList;
	public class ArrangedLimitedList {
		public ArrangedType type;
		public ArrayList thumbPathList;
		public ArrayList indexes;
	}

	public LimitedTheme(ArrayList contents, Context context)
	{
		this.context = context;
		this.contents = contents;
		this.comboThumbs = new ArrayList();
		this.contentThumbs = new ArrayList();
		this.name = this.context.getString(R.string.theme_limited);
		// split the thumbnails into single items and combos
		for (Object item : contents)
		{
			LimitedContent content = (LimitedContent) item;
			// Any type value other than "single_item" counts as a combo.
			if (content.type.equals("single_item")) {
				this.contentThumbs.add(content.thumb);
				continue;
			}

			this.comboThumbs.add(content.thumb);
		}
		arrangeThumbs();
	}

	private void arrangeThumbs()
	{

		this.arrangedList = new ArrayList();
		int comboCount = this.comboThumbs.size();
		int contentCount = this.contentThumbs.size();
		int i = 0;
		int end = 3;
		// group the combos by three
		for(;i < comboCount;)
		{
			ArrayList thumbList = new ArrayList();
			ArrayList indexList = new ArrayList();
			// j runs from i to end-1 and skips values at or past comboCount, so 7 combos give
			// pages [0,1,2], [3,4,5] and [6].
			for (int j = i; j < end; j++)
			{
				if (j >= comboCount) {
					continue;
				}
				thumbList.add(this.comboThumbs.get(j));
				indexList.add(Integer.valueOf(j));
			}

			ArrangedLimitedList arranged = new ArrangedLimitedList();
			arranged.thumbPathList = thumbList;
			arranged.type = ArrangedType.OnlyCombo;
			arranged.indexes = indexList;
			this.arrangedList.add(arranged);

			i += 3;
			end += 3;
		}

		i = 0;
		// fill the contents into the last combo list or new lists
		int itemLen = 0;
		if(this.arrangedList.size() == 0){
			itemLen = 0;
		}
		else{
			itemLen = ((ArrangedLimitedList) this.arrangedList.get(this.arrangedList.size() -1)).thumbPathList.size();
		}
		// A last combo page holding one or two combos gets single items added. With no combos
		// itemLen is 0, nothing is added, and every single item goes into pages of eight, as in
		// the else branch.
		if (itemLen < 3)
		{
			// fill the contents into the last combo list
			if (itemLen == 1) {
				// For example, one leftover combo with 10 single items takes items 0..5 into that
				// page, making 7 thumbnails, and the page is marked OneCombo.
				if (contentCount < 6) {
					end = contentCount;
				} else {
					end = 6;
				}

				((ArrangedLimitedList)this.arrangedList.get(this.arrangedList.size() -1)).type = ArrangedType.OneCombo;
			}
			else if (itemLen == 2) {
				if (contentCount < 2) {
					end = contentCount;
				} else {
					end = 2;
				}

				((ArrangedLimitedList)this.arrangedList.get(this.arrangedList.size() -1)).type = ArrangedType.TwoCombo;
			}
			else
			{
				end = 0;
			}

			// i is left at end, so the paging loop below starts after the items already placed.
			for (i = 0;i < end; i++)
			{
				ArrayList thumbList = ((ArrangedLimitedList)this.arrangedList.get(this.arrangedList.size() -1)).thumbPathList;
				thumbList.add(this.contentThumbs.get(i));

				ArrayList indexList = ((ArrangedLimitedList)this.arrangedList.get(this.arrangedList.size() -1)).indexes;
				// Single items are numbered after all combos: with 4 combos, item 0 gets index 4.
				indexList.add(Integer.valueOf(i + comboCount));
			}

			while (i < contentCount)
			{
				ArrayList thumbList = new ArrayList();
				ArrayList indexList = new ArrayList();

				// Reused as the page end: each page takes items i..i+7. Continuing the example, 10
				// items with i at 6 give one page holding items 6..9.
				itemLen = i + 8;

				for (int j = i; j < itemLen; j++) {
					if (j >= contentCount)
						continue;
					thumbList.add(this.contentThumbs.get(j));
					indexList.add(Integer.valueOf(j + comboCount));
				}

				ArrangedLimitedList arranged = new ArrangedLimitedList();
				arranged.thumbPathList = thumbList;
				arranged.type = ArrangedType.OnlyContents;
				arranged.indexes = indexList;
				this.arrangedList.add(arranged);

				i += 8;
			}
		}
		else{
			// Reached only when the last combo page is full; single items start at 0 and go into
			// pages of eight.
			while (i < contentCount)
			{
				ArrayList thumbList = new ArrayList();
				ArrayList indexList = new ArrayList();
				int itemLen2 = i + 8;

				for (int j = i; j < itemLen2; j++) {
					if (j >= contentCount)
						continue;
					thumbList.add(this.contentThumbs.get(j));
					indexList.add(Integer.valueOf(j + comboCount));
				}
				ArrangedLimitedList arranged = new ArrangedLimitedList();
				arranged.thumbPathList = thumbList;
				arranged.type = ArrangedType.OnlyContents;
				arranged.indexes = indexList;
				this.arrangedList.add(arranged);

				i += 8;
			}
		}
	}
}
