package com.renrirel.milo.contentview.comboviews;

import android.content.Context;
import android.widget.RelativeLayout;

import com.renrirel.milo.limited.LimitedContent;
import com.renrirel.milo.limited.LimitedContentStatus;
import com.renrirel.milokit.accessory.MLIndexPath;

import java.util.ArrayList;

/**
 * One page of the content panel. Its tiles show consecutive items of one category: tile i is item
 * page + i, with a theme's combos before its contents. A page of the limited theme also holds its
 * LimitedContents in tile order and shows their download status.
 */
public abstract class ComboView extends RelativeLayout implements LimitedContent.StatusListener {

	public interface Delegate {
		void comboViewSelectedItem(MLIndexPath indexPath);

		void comboViewLimitedContentSelected(LimitedContent limitedContent);
	}

	public interface HighLight {
		void highlightItem(int index, boolean show);
	}

	// thumbnail paths in tile order
	public ArrayList images;
	// item index of the first tile
	public int page;
	// theme index, -1 for the limited theme
	public int category;
	// the limited theme page's contents; null on a theme page
	public ArrayList limitedContents;
	public Delegate callback;

	public ComboView(Context context) {
		super(context);
		// Starts with an empty list so that images.size() works on a view built without items.
		this.images = new ArrayList();
	}

	public ComboView(Context context, int page, ArrayList images) {
		super(context);
		this.page = page;
		this.images = images;
	}

	public boolean isLimitedContent() {
		// A page counts as limited only when it has limited contents set; a theme page passes
		// null.
		return limitedContents != null;
	}

	public MLIndexPath getForContentIndexPath(int page, int index) {
		// Uses the page argument, not the field; pass this.page to get this page's items.
		return new MLIndexPath(category, page + index);
	}

	/**
	 * Takes the page's limited contents in tile order, listens to their downloads and shows the
	 * status each one has now.
	 */
	public void setLimitedContents(ArrayList limitedContents) {
		this.limitedContents = limitedContents;
		if (limitedContents != null) {
			for (Object item : limitedContents) {
				LimitedContent content = (LimitedContent) item;
				// A content keeps one listener. A later page given the same content takes it over
				// from this one.
				content.listener = this;
				// Called right away so the tile shows the content's current status before any
				// change arrives.
				limitedContent(content, content.status);
			}
		}
	}

	/**
	 * Subclasses show the status on the content's tile.
	 */
	@Override
	public void limitedContent(LimitedContent content, LimitedContentStatus status) {
	}
}
