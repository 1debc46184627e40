/*
 * Shows a daily sign-in grid of six tiles and lets the user claim today's tile. setupData first
 * needs a current user id; without one it registers a user, and userHandler reruns setupData once
 * the user info arrives. With a user, it draws the cached grid (or a default one) at once and asks
 * the server for the current state, which handler draws and caches. A click on today's tile sends
 * a sign request; resHandler marks that row as signed, redraws the grid and writes it back to the
 * same cache keys.
 */
package com.elsanex.client.android.ui.fun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.ui.guide.OpenBoxActivity;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.umeng.analytics.MobclickAgent;

public class EverydaySigninActivity extends BaseActivity implements AllUri {
	/**
	 * Set false in onPause and true in onCreate and onResume; the handlers check it so error
	 * dialogs appear only while the screen is in front.
	 */
	private boolean isActivityRunning = true;// 当前Activity是否在前台

	@Override
	protected void onPause() {
		super.onPause();
		isActivityRunning = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityRunning = true;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_everyday_sign);
		AppClass.setupScreen(this);
		isActivityRunning = true;
		context = this;
		setupView();
		setupData();
		AppClass.addActivity(this);
	}

	/**
	 * params gives a tile a right margin and paramsRight gives none; setData uses paramsRight for
	 * the last tile of each three-tile row (indices 2 and 5).
	 */
	private LinearLayout linearTop, linearBottom, linearCenter;
	private LinearLayout.LayoutParams params, paramsRight;
	private Context context;
	/**
	 * Indexed by tile position in setData, so its six entries cover positions 0 to 5.
	 */
	private int[] resImg = { R.drawable.icon_sign_day0,
			R.drawable.icon_sign_day1, R.drawable.icon_sign_day2,
			R.drawable.icon_sign_day3, R.drawable.icon_sign_day4,
			R.drawable.icon_sign_day5 };// 6张底图

	private void setupView() {
		linearTop = (LinearLayout) findViewById(R.id.every_day_sign_top_linear);
		linearBottom = (LinearLayout) findViewById(R.id.every_day_sign_bottom_linear);
		linearCenter = (LinearLayout) findViewById(R.id.every_day_sign_center_linear);
		// Sizes come from screen width, so tiles keep their shape. For a width of 1080: 270 wide,
		// 345 tall, 32 margin, so a row is 270*3 + 32*2 = 874 pixels.
		params = new LinearLayout.LayoutParams((int) (AppClass.screenWidth * 0.25f), (int) (AppClass.screenWidth * 0.3195f));
		params.rightMargin = (int) (AppClass.screenWidth * 0.03f);
		paramsRight = new LinearLayout.LayoutParams((int) (AppClass.screenWidth * 0.25f), (int) (AppClass.screenWidth * 0.3195f));
		paramsRight.rightMargin = 0;
		LinearLayout.LayoutParams paramsTop = (LinearLayout.LayoutParams) linearTop.getLayoutParams();
		paramsTop.topMargin = (int) (AppClass.screenHeight * 0.1f);
		paramsTop.bottomMargin = (int) (AppClass.screenHeight * 0.03f);
		linearTop.setLayoutParams(paramsTop);
		LinearLayout.LayoutParams paramsBottom = (LinearLayout.LayoutParams) linearBottom.getLayoutParams();
		paramsBottom.bottomMargin = (int) (AppClass.screenHeight * 0.05f);
		linearBottom.setLayoutParams(paramsBottom);
	}

	private UserInfoBean user = null;
	private UserCtrl ctrl = null;
	private SaveSdcardData save = null;
	private String currentId;

	/**
	 * Each grid row is {coin reward, signed flag}, and the index is today's tile. The cached grid
	 * is drawn before the server replies, so the screen is filled at once; handler redraws it when
	 * the reply arrives.
	 */
	private void setupData() {
		ctrl = new UserCtrl(this);
		currentId = StaticMethod.getCurrentUserid(this);
		if (currentId == null) {
			// userHandler calls setupData again after a successful registration, so the grid is
			// built on that second pass.
			StaticMethod.registerUser(this, userHandler);
		} else {
			user = ctrl.getCurrentUserInfo();
			save = new SaveSdcardData(this, currentId);
			if (NetWorkCore.isNetworkAvailable(this)) {
				NetWorkCore.doGet(EVERY_DAY_SIGN_DAY + "?chownId=" + user.userId, null, handler, context);
			}
			int[][] res = (int[][]) save.getObj(sign_list);
			Integer index = (Integer) save.getObj(sign_index);
			if (res != null && index != null) {
				setData(res, index);
			} else {
				// Default when nothing is cached: rewards of 5 to 35 coins, nothing signed, today
				// at tile 0. setData reads only the first six rows.
				setData(new int[][] { { 5, 0 }, { 10, 0 }, { 15, 0 },
						{ 20, 0 }, { 25, 0 }, { 30, 0 }, { 35, 0 } }, 0);
			}
		}
	}

	/**
	 * Rebuilds all tiles from scratch. resultData needs at least six rows. A row with flag 0 at
	 * nowDay shows the box icon and the sign click. Other unsigned rows show no icon. Signed rows
	 * show the ready icon and a toast. For example, row {15, 0} at position 2 with nowDay 2
	 * becomes the clickable box.
	 */
	@SuppressLint("InflateParams")
	private void setData(int[][] resultData, int nowDay) {
		linearBottom.removeAllViews();
		linearTop.removeAllViews();
		linearCenter.removeAllViews();
		for (int i = 0; i < 6; i++) {
			RelativeLayout linearItem = ((RelativeLayout) LayoutInflater.from(context).inflate(R.layout.include_every_day_sign_item, null));
			if (i == 0) {
				linearItem.setLayoutParams(params);
			} else if (i == 2 || i == 5) {
				linearItem.setLayoutParams(paramsRight);
			} else {
				linearItem.setLayoutParams(params);
			}
			ImageView ivBg = (ImageView) linearItem.findViewById(R.id.every_day_sign_item_iv);
			linearItem.setBackgroundResource(resImg[i]);
			if (resultData[i][1] == 0) {
				if (i == nowDay) {
					ivBg.setBackgroundResource(R.drawable.icon_sign_box);
					linearItem.setOnClickListener(onclickSign(resultData, i));
				} else {
					linearItem.setOnClickListener(onclickSignNot(i));
					ivBg.setBackgroundResource(0);
				}
			} else {
				ivBg.setBackgroundResource(R.drawable.icon_sign_ready);
				linearItem.setOnClickListener(onclickSignRealdy(i));
			}
			// Positions 0 to 2 fill the top row and 3 to 5 fill the centre row.
			if (i < 3) {
				linearTop.addView(linearItem);
			} else if (i >= 3 && i < 6) {
				linearCenter.addView(linearItem);
			} else {
				linearBottom.addView(linearItem);
			}
		}
	}

	/**
	 * A reply with what equal to 1 carries the registered user. It is stored through UserCtrl, and
	 * then setupData runs again so the grid is built for that user.
	 */
	private Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ResUser res=JsonUtils.getObjFromeJSONObject(msg.obj, ResUser.class);
				if(res!=null&&res.resultData!=null){
					UserCtrl ctrl=new UserCtrl(EverydaySigninActivity.this);
					ctrl.updataUserInfo(res.resultData);
					setupData();
				}
			}
		}
	};

	/**
	 * A reply that arrives while the screen is paused is still parsed, so the cache stays current;
	 * any dialog needs the screen in front. On code "0000", resultData is the grid and resultInfo
	 * is today's index.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1 || isActivityRunning == false) {
				LogUtils.logFun("每日签到数据:" + msg.obj);
				ResBean res = JsonUtils.getObjFromeJSONObject(msg.obj, ResBean.class);
				if (res != null) {
					if ("0000".equals(res.resultCode)) {
						setData(res.resultData, res.resultInfo);
						// The cache is written only when a user was loaded, because save is
						// created in the same branch of setupData.
						if (user != null) {
							save.saveObj(sign_index, res.resultInfo);
							save.saveObj(sign_list, res.resultData);
						}
					} else {
						if (isActivityRunning) {
							MessageDialog dialog = new MessageDialog(context, R.style.szd_dialog_02);
							dialog.setViewInfo(0, R.string.network_exception, 0, null);
						}
					}
				}
			} else {
				if (isActivityRunning) {
					MessageDialog dialog = new MessageDialog(context, R.style.szd_dialog_02);
					dialog.setViewInfo(0, R.string.network_exception, 0, null);
				}
			}
		}
	};

	/**
	 * Checks the network before anything else. The clicked index and grid go into indexTemp and
	 * resultTemp because resHandler gets only the server reply and needs them.
	 */
	private View.OnClickListener onclickSign(final int[][] resultData,
			final int index) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkCore.isNetworkAvailable(context) == false) {
					MessageDialog dialog = new MessageDialog(context, R.style.szd_dialog_02);
					dialog.setViewInfo(0, R.string.network_exception, 0, null);
					return;
				}
				MobclickAgent.onEvent(EverydaySigninActivity.this,"onclickEverydaySign");
				indexTemp = index;
				resultTemp = resultData;
				progress = new ProgressNetwork(EverydaySigninActivity.this, 0);
				if (user != null) {
					NetWorkCore.doGet(SIGN_URI + "?chownId=" + user.userId, null,
							resHandler, context);
				}
			}
		};
	}

	/**
	 * Shown by onclickSign and dismissed first thing in resHandler, whatever the outcome.
	 */
	private ProgressNetwork progress = null;
	private int indexTemp;
	private int[][] resultTemp;
	/**
	 * An unparsable reply gives the generic network dialog, and any code other than "0000" shows
	 * the server's resultMsg. On success the reward is taken from column 0 of the stored row. For
	 * example, on the default grid, index 2 opens the box with "15".
	 */
	private Handler resHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progress != null) {
				progress.dismiss();
			}
			LogUtils.logFun("签到结果:" + msg.obj);
			ResCode res = JsonUtils.getObjFromeJSONObject(msg.obj,
					ResCode.class);
			if (res == null) {
				MessageDialog dialog = new MessageDialog(
						EverydaySigninActivity.this, R.style.szd_dialog_02);
				dialog.setNetworkExcepter();
			} else {
				if ("0000".equals(res.resultCode)) {
					if (indexTemp == 2
							|| indexTemp == resultTemp.length - 1)// 如果是3,7显示开宝箱,同时手动改变本地缓存
					{
						OpenBoxActivity.showOpenBox(EverydaySigninActivity.this, resultTemp[indexTemp][0]
								+ "");
					} else {
						MessageDialog dialog = new MessageDialog(context, R.style.szd_dialog_02);
						dialog.setViewInfoString(0, "签到成功+"
								+ resultTemp[indexTemp][0] + "金币", 0, null);
					}
					// The row is marked as signed here, and the grid is redrawn with nowDay set to
					// this index so the tile turns to the ready icon. Both cache keys are then
					// rewritten so the next launch matches.
					resultTemp[indexTemp][1] = 1;
					setData(resultTemp, indexTemp);
					save.saveObj(sign_index, indexTemp);
					save.saveObj(sign_list, resultTemp);
				}  else {
					MessageDialog dialog = new MessageDialog(
									EverydaySigninActivity.this,
									R.style.szd_dialog_02);
					dialog.setViewInfoString(0, res.resultMsg, 0, null);
				}
			}
		}
	};

	/**
	 * Reply to the sign-state request: resultData holds rows of {reward, signed flag} and
	 * resultInfo the index of today's tile.
	 */
	private class ResBean {
		public String resultCode;
		public String resultErrMsg;
		public int[][] resultData;
		public int resultInfo;
	}

	/**
	 * Reply to the sign request; resultMsg is shown to the user when resultCode is not "0000".
	 */
	private class ResCode {
		private String resultMsg;
		private String resultCode;
	}
	
	private View.OnClickListener onclickSignRealdy(final int index) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowToast.show(context, "已签到");
			}
		};
	}

	private View.OnClickListener onclickSignNot(final int index) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	public void onClickEveryDaySignBack(View v) {
		finish();
	}



	private Handler signHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			LogUtils.logFun("签到结果:"+msg.obj);
			if(isActivityRunning)
			{
				SinGoldRes res=JsonUtils.getObjFromeJSONObject(msg.obj, SinGoldRes.class);
				if(res!=null)
				{
					if("0000".equals(res.resultCode))
					{
						OpenBoxActivity.showOpenBox(EverydaySigninActivity.this, res.resultAddedData);
					}else{
						MessageDialog mess=new MessageDialog(EverydaySigninActivity.this, R.style.szd_dialog_02);
						mess.setViewInfoString(0, res.resultMsg, 0, null);
					}
				}
			}
		}
	};
	
private class SinGoldRes
{
	public String resultCode;
	public String resultMsg;
	public String resultAddedData;
	public double resultData;
}

/**
 * Reply to user registration, read by userHandler.
 */
private class ResUser
{
	public UserInfoBean resultData;
}
	/**
	 * Pairs with AppClass.addActivity in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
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
}
