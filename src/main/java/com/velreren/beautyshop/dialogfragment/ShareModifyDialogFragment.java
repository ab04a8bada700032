/*
 * Dialog that shows a ShareItem's title and description in text views. On confirm it writes their
 * current text back into the item and returns the item to the target fragment. The item travels as
 * a Serializable through the arguments bundle into onCreate, and goes back out, edited, through an
 * Intent extra.
 */
package com.velreren.beautyshop.dialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.fragment.BaseDialogFragment;
import com.velreren.share.ShareItem;

public class ShareModifyDialogFragment extends BaseDialogFragment {
	public static final String SHARE_ITEM = "share_item";
	private ShareItem shareItem;
	private TextView tvTitle, tvDesc;

	public static ShareModifyDialogFragment newInstance(ShareItem shareItem) {
		ShareModifyDialogFragment shareModifyFragment = new ShareModifyDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(SHARE_ITEM, shareItem);
		shareModifyFragment.setArguments(args);
		return shareModifyFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.WBTheme_dialog_dim);
		shareItem = (ShareItem) getArguments().getSerializable(SHARE_ITEM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating without a parent means the layout root's own layout parameters are not
		// applied.
		return inflater.inflate(R.layout.dfr_share_modify, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvDesc = (TextView) view.findViewById(R.id.tvDesc);
		// shareItem is non-null only when the arguments came from newInstance.
		tvTitle.setText(shareItem.title);
		tvDesc.setText(shareItem.desc);
		view.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is changed before the target check, so without a target the edits stay
				// in shareItem and the dialog stays open.
				shareItem.title = tvTitle.getText().toString();
				shareItem.desc = tvDesc.getText().toString();
				if (getTargetFragment() != null) {
					Intent i = new Intent();
					i.putExtra(SHARE_ITEM, shareItem);
					getTargetFragment().onActivityResult(
							getTargetRequestCode(), Activity.RESULT_OK, i);
					dismiss();
				}
			}
		});

		view.findViewById(R.id.tvCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
