/*
 * Shows banner images in a RecyclerView; each row is inflated from item_banner_page and has a
 * button laid over its image. Binding loads the banner image asynchronously. Once the bitmap
 * arrives, the image and button are both given a fixed height and the width that keeps the
 * bitmap's proportions. Button taps go to the listener passed in, which finds the banner from the
 * position stored in the button's tag.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.brametro.R;
import com.brametro.Response.ResServiceInfo;
import com.brametro.Utils.CommonUtil;

public class BannerRecyclerViewAdapter extends BaseGroupedRecyclerViewAdapter {

	/**
	 * One listener shared by every banner button.
	 */
	View.OnClickListener bannerClickListener = null;

	public class BannerItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView ivBanner;
		Button btnBanner;

		public BannerItemViewHolder(View convertView) {
			super(convertView);

			ivBanner = (ImageView)convertView.findViewById(R.id.iv_banner);
			btnBanner = (Button)convertView.findViewById(R.id.btn_banner);
		}
	}

	public BannerRecyclerViewAdapter(Context context, View.OnClickListener listener) {
		super(context);
		bannerClickListener = listener;
	}

	@Override
	public BannerItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View convertView = inflater.inflate(R.layout.item_banner_page, null, false);

		BannerItemViewHolder bannerItemViewHolder = new BannerItemViewHolder(convertView);
		return bannerItemViewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		super.onBindViewHolder(holder, position);

		final BannerItemViewHolder bannerItemViewHolder = (BannerItemViewHolder)holder;

		ResServiceInfo.BannerInfo.Banner banner = (ResServiceInfo.BannerInfo.Banner) getItem(position);
		// Height is 136/528 of the device height. On a 1056 px tall screen, 1056*136/528 = 272 px.
		final int bannerHeight = CommonUtil.getDeviceHeight(mContext) * 136 / 528;

		// banner image
		if (banner.image != null) {
			AQuery aq = new AQuery(mContext);
			aq.id(bannerItemViewHolder.ivBanner).image(banner.image, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					super.callback(url, iv, bm, status);
					// A failed load leaves the view's current size and image unchanged.
					if (bm == null) return;

					// Width scales with the bitmap's aspect ratio. A 600x300 bitmap at height 272
					// gets 600*272/300 = 544.
					int width = (bm.getWidth() * (bannerHeight)) / bm.getHeight();

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, bannerHeight);
					iv.setLayoutParams(params);
					iv.setImageBitmap(bm);

					// The button gets the same size, so its tap area matches the visible image.
					bannerItemViewHolder.btnBanner.setLayoutParams(new RelativeLayout.LayoutParams(width, bannerHeight));
				}
			});

			// The listener reads this tag to tell which banner was tapped. Banners without an
			// image get no tag or listener here.
			bannerItemViewHolder.btnBanner.setTag(position);
			bannerItemViewHolder.btnBanner.setOnClickListener(bannerClickListener);
		}
	}

}
