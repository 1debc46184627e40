/*
 * Shows the signed-in user's prize draw history in a list with pull-to-refresh and load-more,
 * first filled from a per-user disk cache and then from the network. onCreate runs initView,
 * initCache and initData in that order: the list view must exist before initCache attaches the
 * adapter, and initCache sends the first page-one request. Every request replies through
 * historyHandler, which either replaces the list or appends to it, as chosen by the shared
 * isRefersh flag. The handler also updates currentPage, totalPage and firstCreateTime, which the
 * two listeners read before each request, and writes the first page and the page count back to the
 * cache.
 */
package com.elsanex.client.android.ui.auction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.PrizeInfoBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.RefreshListview;

import java.util.ArrayList;

public class AllPrizeRecordActivity extends BaseActivity {

    private RefreshListview listview;
    private Context context;
    private ArrayList<PrizeInfoBean> listHistory;
    private HistoryAdapter adapterHistory;
    private UserInfoBean userInfo;
    /**
     * Highest page merged into the list so far, counting from 1; after a load-more it only moves
     * forward once the handler receives that page.
     */
    private int currentPage = 1;
    /**
     * Time of the first item in the list. Both gestures send a request only while it is non-empty,
     * so an empty list blocks refresh and load-more until the first reply fills it.
     */
    private String firstCreateTime = null;
    // 总页数
    private int totalPage = 2;
    /**
     * Tells historyHandler whether a reply is page one, which replaces the list (true), or the
     * next page, which is appended (false). It is set just before each request and starts as true
     * for the request sent from initCache.
     */
    private boolean isRefersh = true;
    /**
     * Store keyed by the user id that holds "prize_history_list" and "prize_history_listtotal", so
     * each user reads back only their own cached history.
     */
    private SaveSdcardData saveRecord;
    private AppClass slefApp;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slefApp = (AppClass) getApplication();
        setContentView(R.layout.activity_all_prize_record);
        context = this;
        initView();
        initCache();
        initData();
    }

    @Override
    public void initView() {
        listview = (RefreshListview) findViewById(R.id.all_prize_listview);
    }

    @Override
    public void initCache() {
        UserCtrl ctrl = new UserCtrl(this);
        userInfo = ctrl.getCurrentUserInfo();
        saveRecord = new SaveSdcardData(this, userInfo.userId);
        // Null when nothing has been cached yet; the casts rely on the handler having stored an
        // ArrayList and an Integer under these keys.
        listHistory = (ArrayList<PrizeInfoBean>) saveRecord.getObj("prize_history_list");
        Integer cacheTotalPage = (Integer) saveRecord.getObj("prize_history_listtotal");
        if (cacheTotalPage != null) {
            totalPage = cacheTotalPage;
        }
        if (listHistory == null) {
            listHistory = new ArrayList<PrizeInfoBean>();
            // The network dialog appears only when there is no cache and no network; with a cache,
            // the stale rows stay on screen instead.
            if (!NetWorkCore.isNetworkAvailable(context)) {
                 MessageDialog dialog = new MessageDialog(this, 0);
                 dialog.setNetworkExcepter();
            }
        } else if (!listHistory.isEmpty()) {
            // Taken from the cached first row so that a pull-to-refresh works even before any
            // network reply arrives.
            firstCreateTime = listHistory.get(0).lastActiviTime;
        }
        // Page one with no time value; isRefersh is still true here, so the reply replaces
        // whatever the cache supplied.
        GetAllData.getAllPrizeRecord(context, historyHandler, currentPage, userInfo.userId, null, true);
        // The adapter wraps listHistory itself, so the handler's clear and addAll calls show up
        // without building a new adapter.
        adapterHistory = new HistoryAdapter(listHistory);
        listview.setAdapter(adapterHistory);
    }

    @Override
    public void initData() {
        currentPage = 1;
        listview.setRefreshListener(new RefreshListview.RefreshListener() {
            @Override
            public void refresh() {
                if (!NetWorkCore.isNetworkAvailable(context)) {
                    ShowToast.showNetwork(context);
                    // No request will follow, so the pull animation is ended here; otherwise
                    // historyHandler ends it when the reply arrives.
                    listview.Completerefresh();
                } else if (!TextUtils.isEmpty(firstCreateTime)) {
                    isRefersh = true;
                    currentPage = 1;
                    GetAllData.getAllPrizeRecord(context, historyHandler, currentPage, userInfo.userId,
                            firstCreateTime, true);
                } else {
                    listview.Completerefresh();
                }
            }
        });
        listview.setUploadMorre(new RefreshListview.UploadMoreListener() {
            @Override
            public void uploadMore() {
                if (!NetWorkCore.isNetworkAvailable(context)) {
                    ShowToast.showNetwork(context);
                    listview.completeUploadMore();
                } else if (currentPage >= totalPage) {
                    listview.setNotUploadMore(true);
                } else if (!TextUtils.isEmpty(firstCreateTime)) {
                    // False makes the handler append the reply and advance currentPage.
                    isRefersh = false;
                    // The next page is asked for. The page number advances only when it arrives.
                    GetAllData.getAllPrizeRecord(context, historyHandler, currentPage + 1, userInfo.userId,
                            firstCreateTime, false);
                } else {
                    listview.completeUploadMore();
                }
            }
        });
    }

    /**
     * Builds one row per PrizeInfoBean and reuses inflated rows through a holder kept in the view
     * tag.
     */
    private class HistoryAdapter extends BaseAdapter {
        private ArrayList<PrizeInfoBean> list;
        private int redColor;
        private int blackColor;

        public HistoryAdapter(ArrayList<PrizeInfoBean> list) {
            this.list = list;
            redColor = getResources().getColor(R.color.red_color_fliter);
            blackColor = getResources().getColor(R.color.black_fliter_all_txt);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(final int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            AuctionHolder vh;
            
            if (convertView == null) {
                convertView = LayoutInflater.from(AllPrizeRecordActivity.this).inflate(R.layout.view_item_history_prize,
                        null);
                vh = new AuctionHolder();
                vh.ivImg = (ImageView) convertView.findViewById(R.id.history_prize_img_iv);
                vh.tvBottom = (TextView) convertView.findViewById(R.id.history_prize_item_bottom_tv);
                vh.tvName = (TextView) convertView.findViewById(R.id.history_prize_item_name_tv);
                vh.tvTotalNumber = (TextView) convertView.findViewById(R.id.history_prize_item_number_tv);
                vh.tvMy = (TextView) convertView.findViewById(R.id.history_prize_item_my_tv);
                vh.tvDate = (TextView) convertView.findViewById(R.id.history_prize_item_date_tv);
                vh.tvWinnerNumber = (TextView) convertView.findViewById(R.id.history_prize_item_winner_number_tv);
                convertView.setTag(vh);
            } else {
                vh = (AuctionHolder) convertView.getTag();
            }
            if (position == getCount() - 1) {
                vh.tvBottom.setVisibility(View.GONE);
            } else {
                vh.tvBottom.setVisibility(View.GONE);
            }
            PrizeInfoBean prize = list.get(position);
            // lotteryImgs holds image addresses joined by "###", and the first piece is the
            // thumbnail; for example, "a###b" loads "a".
            String[] imgs = prize.lotteryImgs.split("###");
            if (imgs != null) {
                 // 显示列表中的缩略图,
            	slefApp.loadImg.loadPictureImg(imgs[0], imgs[0], vh.ivImg,false);
            }
            // 表示参与了
            if (prize.participate) {
                vh.tvMy.setVisibility(View.VISIBLE);
            } else {
                vh.tvMy.setVisibility(View.INVISIBLE);
            }
            // The winner's name is drawn in red when the winner is the signed-in user, and in
            // black otherwise.
            if (TextUtils.equals(prize.lotteryWinnerId, userInfo.userId)) {
                vh.tvName.setTextColor(redColor);
            } else {
                vh.tvName.setTextColor(blackColor);
            }
            vh.tvName.setText("获奖者：" + prize.lotteryWinnerName);
            if (TextUtils.equals(userInfo.userId, prize.lotteryWinnerId)) {
                vh.tvName.setTextColor(redColor);
            } else {
                vh.tvName.setTextColor(blackColor);
            }
            vh.tvTotalNumber.setText("购买了" + prize.buyCount + "个号码");
            // An empty winning number shows a placeholder instead of a blank.
            if (TextUtils.isEmpty(prize.lotteryWinningNo)) {
                vh.tvWinnerNumber.setText("获奖号码：- -");
            } else {
                vh.tvWinnerNumber.setText("获奖号码：" + prize.lotteryWinningNo);
            }

            vh.tvDate.setText("开奖时间:" + StaticMethod.formatDateT(prize.lastActiviTime));
            // A listener is attached on every bind so that a recycled row opens the item it
            // currently shows, not the one it was first built for.
            convertView.setOnClickListener(onclickItem(position));
            return convertView;
        }

        /**
         * Opens PrizeDetailActivity for the entry at this position, read from listHistory, which
         * is the same list the adapter shows.
         */
        private View.OnClickListener onclickItem(final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    TextUtils.equals(listHistory.get(position).lotteryWinnerId, userInfo.userId);
                    PrizeDetailActivity.startPrizeDetailActivity(listHistory.get(position), AllPrizeRecordActivity.this,
                            true, false);
                }
            };
        }

        private class AuctionHolder {
            private TextView tvGold;
            private TextView tvMy;
            private TextView tvDate;
            private TextView tvWinnerName;
            private TextView tvWinnerNumber;
            private TextView tvTotalNumber;
            private TextView tvName;
            private TextView tvBottom;
            private ImageView ivImg;
        }

    }

    /**
     * Shape of the reply JSON that JsonUtils maps msg.obj onto: resultData carries leafData (this
     * page's items) and totalPages.
     */
    private class ResGoods {
        private ResGoodsBean resultData;
    }

    private class ResGoodsBean {
        private ArrayList<PrizeInfoBean> leafData;
        private int totalPages;
    }

    /**
     * msg.what of 1 means success; any other value is treated as a network failure.
     */
    private Handler historyHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            LogUtils.logPrize("最新开奖:" + msg.obj);
            // Both calls are made because either gesture may be waiting on this reply.
            listview.Completerefresh();
            listview.completeUploadMore();
            if (msg.what != 1) {
                 // The dialog is shown only while the activity is resumed, since onPause clears
                 // this flag.
                 if (isActivityRuning) {
                      MessageDialog dialog = new MessageDialog(context, 0);
                      dialog.setNetworkExcepter();
                 }
            } else {
                ResGoods res = JsonUtils.getObjFromeJSONObject(msg.obj, ResGoods.class);
                if (res == null || res.resultData == null) {
                    return;
                }
                // The page count is updated and cached even when the page turns out to be empty.
                totalPage = res.resultData.totalPages;
                saveRecord.saveObj("prize_history_listtotal", new Integer(totalPage));
                // An empty page leaves the list, currentPage and firstCreateTime unchanged.
                if (res.resultData.leafData == null || res.resultData.leafData.isEmpty()) {
                    return;
                }
                if (isRefersh) {
                    listHistory.clear();
                    listHistory.addAll(res.resultData.leafData);
                    // Setting the adapter again redraws the replaced list from its top.
                    listview.setAdapter(adapterHistory);
                    // Only page one is cached, so the next launch starts from the first page.
                    saveRecord.saveObj("prize_history_list", res.resultData.leafData);
                } else {
                    // For example, with currentPage 1 and a reply carrying totalPages 3,
                    // currentPage becomes 2 and loading may go on; the next page makes it 3 and
                    // calls hashNoMore.
                    currentPage = currentPage + 1;
                    if (currentPage >= res.resultData.totalPages) {
                        listview.hashNoMore();
                    }
                    listHistory.addAll(res.resultData.leafData);
                    adapterHistory.notifyDataSetChanged();
                }
                // Taken from the list as it stands after this reply is merged.
                if (!listHistory.isEmpty()) {
                    firstCreateTime = listHistory.get(0).lastActiviTime;
                }
            }
        }

    };

    /**
     * For each item whose lotteryImgs has at least two "###" pieces, fetches the second address so
     * it is ready later.
     */
    private void loadTwoImg() {
        if (listHistory != null) {
            for (PrizeInfoBean gb : listHistory) {
                String[] uri = gb.lotteryImgs.split("###");
                if (uri.length > 1) {
                    // 缓存所有大图片
                	slefApp.loadImg.loadImg(uri[1]);
                }
            }
        }
    }

    public void onClickAllPrizeRecordBack(final View v) {
        finish();
    }
    
    /**
     * Set true by onResume and false by onPause; the handler checks it before showing a dialog.
     */
    private boolean isActivityRuning = true;
    
    @Override
    protected void onPause() {
        super.onPause();
        isActivityRuning = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        isActivityRuning = true;
    }

}
