/*
 * showPickPhotoMenu records the asking view's id and the target size in mPick and starts the
 * gallery or camera activity. mPick goes into the saved state and is read back in onCreate, so a
 * fragment that is recreated while the other activity is in front still has it. onActivityResult
 * then decodes the returned image and shrinks it with fit. It writes the result to a cache file
 * with save and passes that file to onPickPhoto. Every failure path ends in the same pickPhotoFail
 * toast.
 */
package com.velreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.velreren.publicLib.R;
import com.velreren.utils.PControler2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择图片: showPickPhotoMenu lets the user pick a photo from the gallery or take one; the photo is
 * saved as a JPEG file in the cache (fitted into width x height when both are above 0) and handed
 * to onPickPhoto as a file Uri, with the id of the view that asked.
 */
public abstract class BasePickPicFragment extends BaseFragment {
	/**
	 * Two request codes let onActivityResult tell a gallery result from a camera result and ignore
	 * every other request that reaches this fragment.
	 */
	private static final int REQ_PICK_PHOTO = 0xfe01;
	private static final int REQ_TAKE_PHOTO = 0xfe02;
	/**
	 * Bundle key under which mPick is kept, so the result still maps to the right view and size
	 * after recreation.
	 */
	private static final String STATE_PICK = "pick_photo_state";

	/** {viewId, width, height} of the running pick */
	private int[] mPick = new int[3];

	/** 选好的图片 (a file Uri) for the view that asked */
	protected void onPickPhoto(Uri imageUri, int viewId) {
	}

	/**
	 * mPick is stored before the dialog shows, so the result can be matched to v later; an
	 * outWidth or outHeight of 0 or less saves the photo unscaled.
	 */
	protected void showPickPhotoMenu(View v, int outWidth, int outHeight) {
		mPick = new int[] { v.getId(), outWidth, outHeight };
		new AlertDialog.Builder(getActivity()).setItems(R.array.public_lib_pick_photo,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 of public_lib_pick_photo opens the gallery; any other item starts
						// the camera without EXTRA_OUTPUT.
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent, REQ_PICK_PHOTO);
						} else {
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_TAKE_PHOTO);
						}
					}
				}).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps the default {0, 0, 0} when the bundle lacks the key.
		if (savedInstanceState != null && savedInstanceState.getIntArray(STATE_PICK) != null)
			mPick = savedInstanceState.getIntArray(STATE_PICK);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntArray(STATE_PICK, mPick);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a missing Intent or a foreign request code returns quietly, without
		// the failure toast.
		if (resultCode != Activity.RESULT_OK || data == null
				|| (requestCode != REQ_PICK_PHOTO && requestCode != REQ_TAKE_PHOTO))
			return;
		Bitmap bitmap = null;
		if (requestCode == REQ_PICK_PHOTO && data.getData() != null) {
			try {
				// The stream is closed in finally even if decoding throws; decodeStream yields
				// null for data it cannot decode, which falls through to the toast below.
				InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQ_TAKE_PHOTO && data.getExtras() != null) {
			// 没有 EXTRA_OUTPUT 时相机返回的缩略图
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		// Reached for a missing Uri, an IOException, an undecodable image or a camera result
		// without the thumbnail extra.
		if (bitmap == null) {
			PControler2.makeToast(getActivity(), R.string.pickPhotoFail, Toast.LENGTH_SHORT);
			return;
		}
		try {
			// Fit to the stored size, save as JPEG, then hand over the file Uri with the stored
			// view id, in that order.
			onPickPhoto(Uri.fromFile(save(fit(bitmap, mPick[1], mPick[2]))), mPick[0]);
		} catch (IOException e) {
			e.printStackTrace();
			PControler2.makeToast(getActivity(), R.string.pickPhotoFail, Toast.LENGTH_SHORT);
		}
	}

	private static Bitmap fit(Bitmap bitmap, int width, int height) {
		// With no target size, or an image already inside the box, the bitmap comes back
		// unchanged, so images are never enlarged.
		if (width <= 0 || height <= 0 || (bitmap.getWidth() <= width && bitmap.getHeight() <= height))
			return bitmap;
		// The tighter ratio keeps the aspect. For example, 4000x3000 into 800x800 gives min(0.2,
		// 0.267) = 0.2, so the result is 800x600. Math.max(1, ...) keeps each side at least one
		// pixel for very thin images.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	private File save(Bitmap bitmap) throws IOException {
		// The millisecond timestamp in the name gives successive picks separate files in the cache
		// directory; nothing here deletes them.
		File file = new File(getActivity().getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality 90; the stream is closed in finally even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}
}
