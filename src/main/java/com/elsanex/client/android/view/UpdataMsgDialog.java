/*
 * Shows an update prompt whose title names the new version and whose body lists change notes split
 * out of one delimited string, with confirm and cancel actions. The constructor shows the dialog
 * at once, which runs onCreate and binds the views, so setViewUpdataInfo can only be called after
 * construction; it fills the notes through addAllView and then wires both buttons.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elsanex.client.android.R;
import com.elsanex.client.android.utils.LogUtils;

public class UpdataMsgDialog extends Dialog {
	private LinearLayout	linearContent;
	private TextView		tvConfirm;
	private TextView		tvCancle;
	private TextView		tvTile;
	private ScrollView		scrollview;
	private Context			context;

	public UpdataMsgDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Showing here triggers onCreate, so every view field is set before the constructor
		// returns and setViewUpdataInfo can use them.
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_updata_message);
		linearContent = (LinearLayout) findViewById(R.id.message_updata_content_linear);
		tvConfirm = (TextView) findViewById(R.id.message_updata_updata_tv);
		tvCancle = (TextView) findViewById(R.id.message_updata_cancle_tv);
		tvTile = (TextView) findViewById(R.id.message_updata_tile_tv);
		scrollview = (ScrollView) findViewById(R.id.message_updata_scrollview);

	}

	public void setViewUpdataInfo(String version, String description, View.OnClickListener onclickConfirm) {
		addAllView(description);
		tvTile.setText(context.getResources().getString(R.string.updata_to) + version + context.getResources().getString(R.string.version));

		// With no confirm listener given, confirm simply closes the dialog, the same as cancel.
		if (onclickConfirm != null) {
			tvConfirm.setOnClickListener(onclickConfirm);
		} else {
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		tvCancle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void addAllView(String description) {
		LogUtils.logMessage("updata:"+description);
		if (description != null) {
			// Text before the first "####" is never shown, and a description without the delimiter
			// leaves the layout's default content untouched.
			String[] msgArray = description.split("####");
			if (msgArray.length > 1) {
				linearContent.removeAllViews();
				// The loop runs one past the last index and adds a blank row at the end; for
				// "x####a####b" the array is {"x","a","b"}, giving rows "1、a", "2、b", then an
				// empty row.
				for (int i = 1; i < msgArray.length+1; i++) {
					View view = LayoutInflater.from(context).inflate(R.layout.view_item_updata, null);
					TextView tv = (TextView) view.findViewById(R.id.updata_item_tv);
					TextView tvContet = (TextView) view.findViewById(R.id.updata_item_content_tv);
					if (i == msgArray.length) {
						tv.setText("");
						tvContet.setText("");
					}else {
						tv.setText(i + "、");
						tvContet.setText(msgArray[i]);
					}
					linearContent.addView(view);
				}
			}
		}
	}
}
