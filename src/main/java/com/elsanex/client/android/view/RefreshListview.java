/*
 * Extends ListView with a pull-down refresh header and a load-more footer. dispatchTouchEvent
 * turns a pull at the top into top padding on the header. On release, the handler posts messages
 * to itself that shrink the padding step by step. If the pull passed the header's height, the
 * header icon spins and RefreshListener.refresh is called, and the owner later calls
 * Completerefresh. The scroll callbacks show the footer and call UploadMoreListener at the bottom,
 * and they report the scroll direction to a ScrollStopListener. state_code is shared by the touch,
 * handler and refresh paths.
 */
package com.elsanex.client.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanex.client.android.R;

public class RefreshListview extends ListView implements AbsListView.OnScrollListener {

	private View viewHeader;// 头部视图
	private ImageView ivHeader;// 头部图片
	private TextView tvHeaderToast;// 头部提示文本
	private String startText = "下拉可以刷新";// 状态文本
	private String refreshText = "释放立即刷新";
	private String refreshingText = "刷新中...";

	private Context context;
	private int headerViewHeight = 0;// 头部布局高度
	private float heightRote = 4.5f;
	/**
	 * The header follows the finger at this ratio, so 300 px of finger travel gives 90 px of
	 * padding.
	 */
	private float speed = 0.3f;// 移动速度
	/**
	 * Pixels removed from the padding per handler message. 90 px retracts in three steps: 55, 20,
	 * then clamped to 0.
	 */
	private float returnSpeed = 35;// 回弹速度
	/**
	 * 0 means idle, 1 pulled below the threshold, 2 pulled past it, 3 released past it and
	 * retracting, 5 refreshing.
	 */
	private byte state_code = 0;// 状态码

	public RefreshListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		isCanRefresh = true;
		this.context = context;

		/** header初始化并添加 **/
		animReturn = AnimationUtils
				.loadAnimation(context, R.anim.return_360);

		viewHeader = LayoutInflater.from(context).inflate(
				R.layout.view_header, null);
		tvHeaderToast = (TextView) viewHeader
				.findViewById(R.id.view_item_header_toast_tv);
		if (tvHeaderToast != null) {
			tvHeaderToast.setText(startText);
		}
		ivHeader = (ImageView) viewHeader
				.findViewById(R.id.view_item_header_icon_iv);// 头部图标
		
		viewFlooter= LayoutInflater.from(context).inflate(R.layout.view_foot, null);
		pbFooter= (ImageView) viewFlooter.findViewById(R.id.footer_view_item_iv);
		tvMore=(TextView) viewFlooter.findViewById(R.id.footer_view_item_tv);

		this.setOnScrollListener(this);
		this.addHeaderView(viewHeader);
		// The footer is added but stays hidden until a load-more or a no-more call shows it.
		this.viewFlooter.setVisibility(View.GONE);
		this.addFooterView(viewFlooter);
	}

	private RefreshListener listener;
	private UploadMoreListener listenerMore;
	private Animation animReturn;

	private float eventY = 0;
	private float returnDistance = 0;

	private ScrollStopListener scrollListener;
	
	private int lastVisibleItemPosition;
	
	
	private View viewFlooter;
	private ImageView pbFooter;
	private TextView tvMore;
	
	
	/**
	 * Each message retracts the header by returnSpeed and reposts itself until the padding reaches
	 * zero. The handler then either starts the refresh or resets through Completerefresh.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			returnDistance -= returnSpeed;
			if (returnDistance <= 0) {
				returnDistance = 0;
				viewHeader.setPadding(0, 0, 0, 0);
				if (state_code == 3) {
					// State 5 keeps dispatchTouchEvent from starting a new pull until
					// Completerefresh sets the state back to 0.
					state_code = 5;// 静止在头部
					// 添加原地旋转
					ivHeader.setImageResource(R.drawable.round);
					ivHeader.startAnimation(animReturn);
					tvHeaderToast.setText(refreshingText);
					// 如果有刷新函数
					if (listener != null) {
						listener.refresh();
						// This re-arms load-more after a refresh, but only when a refresh listener
						// exists.
						isLoadingMore = false;
					}
				} else { // 静止在头部了
					Completerefresh();
				}
			} else {
				viewHeader.setPadding(0, (int) returnDistance, 0, 0);// 设置位置
				handler.sendEmptyMessage(0);
			}
		};
	};

	/**
	 * With the list at its top, a pull moves the header down by speed times the finger's travel.
	 * Letting go springs it back, and a pull beyond the header's height then refreshes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// States 3 and 5 skip pull handling, so a pull cannot interrupt a retraction that leads to
		// a refresh, or a refresh in progress.
		if (isCanRefresh && state_code < 3) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Removing pending messages freezes a retracting header under the finger.
				handler.removeMessages(0);
				eventY = ev.getY();
				// Subtracting the current padding gives the header's own height, which is the
				// threshold for state 2.
				headerViewHeight = viewHeader.getHeight() - viewHeader.getPaddingTop();
				break;
			case MotionEvent.ACTION_MOVE:
				// A pull counts only while the header row is the first visible item and the finger
				// is below where it went down.
				if (getFirstVisiblePosition() == 0 && ev.getY() > eventY) {
					returnDistance = (ev.getY() - eventY) * speed;
					viewHeader.setPadding(0, (int) returnDistance, 0, 0);
					// With a 150 px header, 600 px of travel gives 180 px of padding, which is
					// past the threshold, so the state becomes 2.
					state_code = (byte) (returnDistance > headerViewHeight ? 2 : 1);
					tvHeaderToast.setText(state_code == 2 ? refreshText : startText);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state_code == 2) {
					state_code = 3;
				}
				// Only a header that actually moved starts the retraction. A state 1 release
				// retracts and then resets to 0.
				if (returnDistance > 0) {
					handler.sendEmptyMessage(0);
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 设置刷新监听器
	public void setRefreshListener(RefreshListener refresh) {
		this.listener = refresh;
	}
	
	
	/** 底部加载更多之类的 **/
	private int lastVisibleItem = 0;// 最后的可视项索引
	private int totalCount = 0;// 总数量
	private boolean isLoadingMore = false;// 是否正在加载数据
	private int visibleCount = 0;
	public boolean isCanRefresh = true;


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部
		// （最大项索引正好等于总数量，且停止了滚动，且数量大于可视数量，说明已经滚动到底部了）
		if (totalCount == lastVisibleItem
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& totalCount > visibleCount) {
			if (!isLoadingMore) {// 没有加载更多时才会触发
				// 添加一个正在加载视图
				this.viewFlooter.setVisibility(VISIBLE);
            	this.pbFooter.setVisibility(View.VISIBLE);
            	this.pbFooter.startAnimation(animReturn);
            	this.tvMore.setVisibility(VISIBLE);
            	this.tvMore.setText("加载中...");
            	// isLoadingMore is set only when a listener is called. Without one, the footer
            	// reappears at every idle stop at the bottom.
            	if(this.listenerMore!=null)
            	{
            		this.listenerMore.uploadMore();
            		this.isLoadingMore=true;
            	}
			}
		}
		// scrollStop fires on every idle transition, whether or not the list is at the bottom.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && scrollListener!=null) {
			scrollListener.scrollStop();		
		}
		// Direction is reported from onScroll only while the finger drags or the list flings.
		if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL||scrollState==OnScrollListener.SCROLL_STATE_FLING)
		{
			scrollFlag=true;
		}else 
		{
			scrollFlag=false;
		}
	}
	private boolean scrollFlag=false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The bottom test in onScrollStateChanged compares these fields. For first 10, 8 visible
		// and 18 total, 10+8 equals 18, so the list is at the bottom.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalCount = totalItemCount;
		this.visibleCount = visibleItemCount;
		if (scrollFlag&&scrollListener != null) {
			// The first visible position is compared with the last one recorded, so moving from 4
			// to 5 reports down. The record changes only while scrollFlag is set.
			if (firstVisibleItem>lastVisibleItemPosition) {
				scrollListener.scrollIngDown();
				log("down");
			}
			if(firstVisibleItem<lastVisibleItemPosition)
			{
				this.scrollListener.scrollIngUp();
				log("up");
			}
			if(firstVisibleItem!=lastVisibleItemPosition)
			{
				this.lastVisibleItemPosition=firstVisibleItem;
			}
		}
	}
	
	public void log(String txt)
	{
		Log.i("test_view", txt);
	}

	// 执行完成加载更多后的动作
	public void completeUploadMore() {
		// Re-arms load-more and hides the footer again.
		this.isLoadingMore=false;
		this.viewFlooter.setVisibility(View.GONE);
	}

	// 完成刷新的方法
	public  void Completerefresh() {
		// A pull already let go to refresh keeps its state until its refresh has started.
		if (state_code != 3) {
			state_code = 0;
			ivHeader.clearAnimation();
			tvHeaderToast.setText(startText);
		}
	};

	
	public void setUploadMorre(UploadMoreListener listener)
	{
		this.listenerMore=listener;
	}

	/**
	 * 刷新借口
	 */
	public interface RefreshListener {
		public void refresh();
	}

	public interface UploadMoreListener {
		public void uploadMore();
	}

	public void setScrollState(ScrollStopListener sroll) {
		this.scrollListener = sroll;
	}

	public interface ScrollStopListener {
		public void scrollStop();

		public void scrollIngUp();

		public void scrollIngDown();
	}
	
	/**
	 * Sets isLoadingMore to block further load-more calls, shows the footer text without the icon,
	 * and stays that way until completeUploadMore or a refresh clears the flag.
	 */
	public void hashNoMore()
	{
		isLoadingMore=true;
		this.viewFlooter.setVisibility(VISIBLE);
    	this.pbFooter.setVisibility(View.GONE);

    	this.tvMore.setText("没有更多数据..");
	}
	
	/**
	 * Blocks load-more in the same way as hashNoMore. isShowText decides whether the footer and
	 * its text are visible.
	 */
	public void setNotUploadMore(boolean isShowText)
	{
		isLoadingMore=true;
		if(!isShowText)
		{
			this.viewFlooter.setVisibility(GONE);
			this.tvMore.setVisibility(GONE);
		}else
		{
			this.viewFlooter.setVisibility(VISIBLE);
	    	this.tvMore.setVisibility(VISIBLE);
		}
    	this.pbFooter.setVisibility(View.GONE);

    	this.tvMore.setText("没有更多数据..");
	}
}
