package com.velreren.fragment;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.velreren.utils.Const2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 带图片的分页列表: the rows' images load through Picasso (displayImage for a path on
 * Const2.IMG_HOST, displayImageHostUrl for a whole URL).
 */
public abstract class BaseLoaderPtrListFragment<T> extends BasePtrListFragment<T> {

	/**
	 * The list's scroll listener for addHeaderStickyEmptyViews. Picasso needs no pausing while
	 * the list scrolls, so there is none: null.
	 */
	protected AbsListView.OnScrollListener getPauseOnScrollListener() {
		return null;
	}

	protected abstract class BaseLoaderDataAdapter extends BaseDataAdapter {
		private final int placeholderResId;

		/** @param placeholderResId shown while an image loads; 0 for none */
		public BaseLoaderDataAdapter(int placeholderResId) {
			this.placeholderResId = placeholderResId;
		}

		protected void displayImage(String imagePath, ImageView imageView) {
			displayImageHostUrl(Const2.IMG_HOST + imagePath, imageView);
		}

		protected void displayImageHostUrl(String imageUrl, ImageView imageView) {
			RequestCreator request = Picasso.with(getActivity()).load(imageUrl);
			if (placeholderResId != 0)
				request.placeholder(placeholderResId);
			request.into(imageView);
		}
	}
}
