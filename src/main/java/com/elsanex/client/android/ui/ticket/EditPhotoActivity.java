/*
 * Shows the image whose path the caller puts in the static photoImgPath and, on upload, makes sure
 * a user id exists before posting that image with fixed form fields through
 * NetWorkCore.upLoadFile. If there is no current user, StaticMethod.registerUser is called first,
 * and its handler stores the new user and starts the upload. uploadResultHandler parses the JSON
 * reply into MedalRes. On code "0000" it saves the returned comments, opens HistoryBillActivity,
 * copies the local image into the download folder, recycles the preview bitmap and finishes. Both
 * back buttons finish this screen and restart TakePhotoActivity with isRestart "true".
 */
package com.elsanex.client.android.ui.ticket;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.CommentBean;
import com.elsanex.client.android.bean.PictureBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.ui.user.HistoryBillActivity;
import com.elsanex.client.android.utils.FileOperate;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能说明：拍照编辑
 */
public class EditPhotoActivity extends BaseActivity implements AllUri {
	private TextView tvToast;
	private ImageView imgPreview = null;// 预览图片
	/**
	 * Static so the caller can set it before this activity starts. doInit decodes it,
	 * uploadBaseImg sends it, and copyNativeFileToUri copies from it.
	 */
	public static String photoImgPath = "";// 最原始传递进来的图片
	private int floatImageRotation = 0;
	private String tempImgPath = null;
	private float startY = 0.5f;

	private Bitmap tempBM = null;
	private String userId = "";
	/**
	 * Cleared in onPause and set in onCreate and onResume. The handlers check it so that result
	 * dialogs appear only while this screen is in the foreground.
	 */
	private boolean isActivityRuning = true;
	/**
	 * Created just before each network request so the handlers can dismiss it; onPause also
	 * dismisses it.
	 */
	private ProgressNetwork progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActivityRuning = true;
		setContentView(R.layout.activity_edit_photo_display);
		LogUtils.logTakePhoto("edit-photo-create");
		doInit();

		PushAgent.getInstance(this).onAppStart();
		AppClass.addActivity(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void initView() {
	}

	@Override
	public void initCache() {
	}

	@Override
	public void initData() {
	}

	public void doInit() {
		imgPreview = (ImageView) findViewById(R.id.edit_photo_view);
		// decodeFile yields null for a missing or undecodable path, including the empty default,
		// and in that case the screen finishes at once.
		tempBM = BitmapFactory.decodeFile(photoImgPath);

		tvToast = (TextView) findViewById(R.id.eidt_photo_toast_tv);
		tvToast.setVisibility(View.GONE);

		tempImgPath = photoImgPath;
		if (tempBM != null) {
			imgPreview.setBackgroundDrawable(new BitmapDrawable(tempBM));
		} else {
			this.finish();
		}

	}

	public void onClickBtnBackEdit(View v) {
		this.finish();
		Intent i = new Intent(this, TakePhotoActivity.class);
		i.putExtra("isRestart", "true");
		AppClass.startActivity(i, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityRuning = false;
		if (progress != null) {
			progress.dismiss();
		}
		LogUtils.logTakePhoto("edit--onpause");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityRuning = true;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.logTakePhoto("edit--onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.logTakePhoto("edit--onDestroy");
		AppClass.destory(this);
	}

	/**
	 * Without a network a dialog is shown and nothing is sent. Otherwise the upload needs userId,
	 * taken from the stored user or from a fresh registration.
	 */
	public void onClickBtnUPloadOCR(View v) {
		if (!NetWorkCore.isNetworkAvailable(this)) {
			new MessageDialog(this, R.style.szd_dialog_02).setViewInfo(0,
					R.string.network_exception, 0, null);
		} else {
			// 上传图片数据的时候要先判断用户的新开状态,尝试获取用户ID
			final UserCtrl ctrl = new UserCtrl(EditPhotoActivity.this);
			final UserInfoBean user = ctrl.getCurrentUserInfo();
			if (user == null) {
				// what == 1 means the registration reply arrived, with its JSON in msg.obj; any
				// other value is shown as a network error.
				Handler h = new Handler() {
					public void handleMessage(android.os.Message msg) {
						LogUtils.logSignAcount("自动注册");
						switch (msg.what) {
						case 1:

							UserResoultBean userRes = JsonUtils
									.getObjFromeJSONObject(msg.obj,
											UserResoultBean.class);
							// A response without resultData stores no user and uploads nothing;
							// the progress is dismissed and no dialog is shown.
							if (userRes != null && userRes.resultData != null) {
								ctrl.updataUserInfo(userRes.resultData);
								StaticMethod.setCurrentUserId(userRes.resultData.userId, EditPhotoActivity.this);
								userId = userRes.resultData.userId;
								uploadBaseImg();
							} else {
								progress.dismiss();
							}
							break;
						default:
							progress.dismiss();
							new MessageDialog(EditPhotoActivity.this,
									R.style.szd_dialog_02).setViewInfo(0,
									R.string.network_exception, 0, null);
							break;
						}
					};
				};
				// Created before registerUser so that every branch of the handler above has a
				// progress to dismiss.
				progress = new ProgressNetwork(EditPhotoActivity.this, 0);
				StaticMethod.registerUser(EditPhotoActivity.this, h);
			} else {
				progress = new ProgressNetwork(EditPhotoActivity.this, 0);
				userId = user.userId;
				uploadBaseImg();
			}
		}
	}

	/**
	 * A missing file only shows the can_not_cut_img dialog, and only while the screen is running.
	 * Otherwise the file is posted with chownId = userId and type "2", and the reply goes to the
	 * caller's handler.
	 */
	public void uploadCutImg(String imgPath, final Context context,
			Handler handler) {
		File file = new File(imgPath);
		if (!file.exists()) {
			if (!isActivityRuning) {
				return;
			}
			final MessageDialog dialog = new MessageDialog(context,
					R.style.szd_dialog_02);
			dialog.setViewInfo(0, R.string.can_not_cut_img, R.string.confirm,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			return;
		}

		CopyOnWriteArrayList<NameValuePair> par = new CopyOnWriteArrayList<NameValuePair>();
		par.add(new BasicNameValuePair("chownId", userId));
		par.add(new BasicNameValuePair("type", "2"));
		// 图像切割
		NetWorkCore.upLoadCutImg("http://203.0.113.10/imgParse/product/parse.do", file, par, handler,
				context);
	}

	/**
	 * 
	 * 上传账单原始图
	 */
	public void uploadBaseImg() {
		CopyOnWriteArrayList<NameValuePair> par = new CopyOnWriteArrayList<NameValuePair>();
		LogUtils.logTakePhoto("文件参数:" + photoImgPath);

		// The remark is the local path plus ":1"; for example, "a.jpg" is sent as "a.jpg:1".
		par.add(new BasicNameValuePair("commentRemark", photoImgPath + ":1"));
		par.add(new BasicNameValuePair("restaurant.lbsId", "Unknow"));
		par.add(new BasicNameValuePair("commentSpending", "0"));
		par.add(new BasicNameValuePair("commentType", "4"));
		par.add(new BasicNameValuePair("balanceType", "mlb"));
		par.add(new BasicNameValuePair("commentPersonNo", "1"));
		par.add(new BasicNameValuePair("commentDeviceType", "Android"));
		par.add(new BasicNameValuePair("commentReContext", "0.5"));
		UserCtrl ctrl = new UserCtrl(this);
		// When no user is stored, user.userId is sent as "-1".
		if (ctrl.getCurrentUserInfo() == null) {
			par.add(new BasicNameValuePair("user.userId", "-1"));// 这里应该改成真实的用户id
		} else {
			par.add(new BasicNameValuePair("user.userId", ctrl
					.getCurrentUserInfo().userId));
		}
		par.add(new BasicNameValuePair("chownId", ctrl.getCurrentUserInfo().userId));

		// The reply is delivered to uploadResultHandler, which dismisses progress and decides what
		// happens next.
		NetWorkCore.upLoadFile("http://203.0.113.20/sai_zd/service/comment!save3.cy", par, new File(photoImgPath), uploadResultHandler, this,false);

	}

	private Handler uploadResultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			LogUtils.logTakePhoto("上传账单原始图结果:" + msg.obj);
			// Progress is dismissed first, so it closes on success, on error codes and on network
			// failure alike.
			if (progress != null) {
				progress.dismiss();
			}
			switch (msg.what) {
			case 1:
				MedalRes medalRes = JsonUtils.getObjFromeJSONObject(msg.obj,
						MedalRes.class);
				if (medalRes != null) {
					// Only "0000" counts as success. Any other code shows resultMsg while the
					// screen is running, and a reply that does not parse shows nothing.
					if ("0000".equals(medalRes.resultCode)){
						SaveSdcardData saveData = new SaveSdcardData(EditPhotoActivity.this, userId);
						// Stored per user, because SaveSdcardData is built with userId.
						saveData.saveObj(user_history_embody, medalRes.resultData.leafData);
						// 调用历史记录界面,并拷贝临时文件到图片缓存中
						AppClass.doShowActivity(HistoryBillActivity.class,
								EditPhotoActivity.this);
						// The saved file takes its name from the first returned comment's
						// generalPicUrl; an empty list means no copy is made.
						if (!medalRes.resultData.leafData.isEmpty()) {
							copyNativeFileToUri(medalRes.resultData.leafData
									.get(0).commentPicture.generalPicUrl);
						}
						// Frees the decoded pixels before finishing; setting the field to null
						// keeps later code from touching the recycled bitmap.
						if (tempBM != null) {
							if (!tempBM.isRecycled()) {
								tempBM.recycle();
							}
							tempBM = null;
						}
						LogUtils.logTakePhoto("保存账单数据:");
						EditPhotoActivity.this.finish();
					} else if (isActivityRuning) {
						final MessageDialog dialog = new MessageDialog(EditPhotoActivity.this, 0);
						dialog.setViewInfoString(0, medalRes.resultMsg, 0, null);
					}
				}
				break;
			default:
				if (isActivityRuning) {
					final MessageDialog dialog = new MessageDialog(EditPhotoActivity.this, 0);
					dialog.setNetworkExcepter();
				}
				break;
			}

		};
	};

	public class ResData {
		public ArrayList<PictureBean> resultData;
	}

	@SuppressWarnings("serial")
	private class UserResoultBean implements Serializable {
		public UserInfoBean resultData;

	}

	/**
	 * 
	 * 封装获取的json数据.
	 * 
	 */
	private class MedalRes {
		private String resultMsg;
		private String resultCode;
		private MedalBean resultData;
	}

	private class MedalBean {
		public int totalRows;
		public int currentPage;
		public ArrayList<CommentBean> leafData;
	}

	/**
	 * Creates filename inside down_img and copies the whole of photoImgPath into it with one
	 * channel transfer from 0 to the source size. IOExceptions are printed and not rethrown, so
	 * the caller cannot tell whether the copy succeeded.
	 */
	private void copyNativeFileToUri(String filename) {
		File saveFile = FileOperate
				.mkdirSdcardFile(down_img, filename);
		FileInputStream source = null;
		FileOutputStream dest = null;
		FileChannel src = null, dst = null;
		try {
			source = new FileInputStream(photoImgPath);
			dest = new FileOutputStream(saveFile);
			src = source.getChannel();
			dst = dest.getChannel();
			src.transferTo(0, src.size(), dst);
			dest.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Each stream and channel is closed separately if it was opened, so a failure while
			// opening still releases whatever was already open.
			try {
				if (source != null) {
					source.close();
				}
				if (dest != null) {
					dest.close();
				}
				if (src != null) {
					src.close();
				}
				if (dst != null) {
					dst.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void onClickEditBack(View v) {
		this.finish();
		Intent i = new Intent(this, TakePhotoActivity.class);
		i.putExtra("isRestart", "true");
		AppClass.startActivity(i, this);
	}
}
