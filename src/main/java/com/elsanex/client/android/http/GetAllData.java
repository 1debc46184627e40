/*
 * Builds and sends HTTP requests for the bill, hiring, phone login, sharing and prize screens,
 * with each static method holding no state. Most methods first check
 * NetWorkCore.isNetworkAvailable. Each then puts its parameters either into a query string for
 * NetWorkCore.doGet or into a name-value list for NetWorkCore.doPost, and passes along the
 * caller's Handler, which receives the response. No method returns anything, so when a check fails
 * nothing is sent and the Handler never gets a message. Endpoint constants come from the
 * implemented AllUri interface. Some methods read chownId from StaticMethod.getCurrentUserid,
 * while others take it from an argument.
 */
package com.elsanex.client.android.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elsanex.client.android.utils.StaticMethod;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAllData implements AllUri {
	/**
	 * 我的账单市场
	 * 
	 * @param context
	 * @param handler
	 */
	public static void getBillMarketData(Context context, Handler handler) {

		// A failed network check returns silently, so callers must not wait on the handler for a
		// reply in that case.
		if (NetWorkCore.isNetworkAvailable(context)) {
			String httpUrl = BILL_MARKET_URI + "?chownId="
					+ StaticMethod.getCurrentUserid(context);
			// The second argument is null because every parameter is already in the URL.
			NetWorkCore.doGet(httpUrl, null, handler, context);
		}
	}

	// 雇佣我的列表
	public static void getMyEmployData(Context context, Handler handler) {

		if (NetWorkCore.isNetworkAvailable(context)) {
			// The page size is fixed at 30 and no currentPage is sent, unlike the direct-hire and
			// paged variants below.
			String httpUrl = MY_EMPLOY_LIST_URI + "?chownId="
					+ StaticMethod.getCurrentUserid(context)+"&maxPageSize=30" ;
			NetWorkCore.doGet(httpUrl, null, handler, context);
		}
	}
	// 直雇我的列表
	public static void getMyEmployDirectData(Context context, Handler handlerDirect,int maxSize,int currentPage) {

		if (NetWorkCore.isNetworkAvailable(context)) {
			// The caller supplies paging, so maxSize 10 and currentPage 2 end the query with
			// "&maxPageSize=10&currentPage=2".
			String httpUrl = MY_EMPLOY_DIRECT_URI + "?chownId="
					+ StaticMethod.getCurrentUserid(context)+"&maxPageSize="+maxSize+"&currentPage="+currentPage;
			NetWorkCore.doGet(httpUrl, null, handlerDirect, context);
		}
	}

	public static void getTodayEmploy(Context context, Handler handler,
			int maxSize, int currentPage) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			String httpUrl = TODAY_MONEY_URI
					+ "?chownId="
					+ StaticMethod.getCurrentUserid(context) + "&maxPageSize="
					+ maxSize + "&currentPage=" + currentPage;
			NetWorkCore.doGet(httpUrl, null, handler, context);
		}
	}

	public static void getHandlEmploy(Context context, Handler handler,
			int onePageSize, int currentPage) {

		if (NetWorkCore.isNetworkAvailable(context)) {
			// onePageSize is sent under the same maxPageSize key that the other paged methods use.
			String httpUrl = HANDLE_EMPLYER_URI
					+ "?chownId=" + StaticMethod.getCurrentUserid(context)
					+ "&maxPageSize=" + onePageSize + "&currentPage="
					+ currentPage;
			NetWorkCore.doGet(httpUrl, null, handler, context);
		}
	}

	public static void employ(Context context, Handler employHandler,
			String userId) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			// userId is the person being hired, while chownId is the signed-in user read from
			// StaticMethod.
			String httpUrl = EMPLOY_URI + "?chownId="
					+ StaticMethod.getCurrentUserid(context) + "&userId="
					+ userId;
			NetWorkCore.doGet(httpUrl, null, employHandler, context);

		}

	}
	/**
	 * 赎回自己的账单
	 * @param context
	 * @param ransomHandler
	 */
	public static void ransomSelf(Context context ,Handler ransomHandler) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			String httpUrl = RANSOM_URI + "?chownId="
					+ StaticMethod.getCurrentUserid(context);
			NetWorkCore.doGet(httpUrl, null, ransomHandler, context);

		}
	}
	
	/**
	 * 手机验证码
	 * @param context 上下文
	 * @param handler 处理请求的handler
	 * @param phoneNumber 手机号
	 */
	public static void getPhoneCode(Context context, Handler handler,String phoneNumber) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			// The phone number goes under the userLogginPhoneCode key, the same key that
			// getBundlePhonePassword uses for the received code.
			String httpUrl = PHONE_CODE_URI + "?chownId="
					+ StaticMethod.getCurrentUserid(context)
					+ "&userLogginPhoneCode=" + phoneNumber;
			NetWorkCore.doGet(httpUrl, null, handler , context);
		}
	}
	/**
	 * 绑定手机
	 * @param context
	 * @param handler
	 * @param password
	 * @param phoneCode
	 */
	public static void getBundlePhonePassword(Context context,Handler handler,
			String password, String phoneCode) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("chownId", StaticMethod.getCurrentUserid(context)));
			// Here userLogginPhoneCode carries the received code, and the password is sent as a
			// POST form field rather than in the URL.
			params.add(new BasicNameValuePair("userLogginPhoneCode", phoneCode));
			params.add(new BasicNameValuePair("userPasswd", password));
			String httpUrl = BUNDLE_URI;
			NetWorkCore.doPost(httpUrl, params,handler, context);
		}
	}

	/**
	 * 注册手机接口
	 * @param context
	 * @param handlerBundle
	 * @param password
	 * @param phoneNumber
	 */
	public static void getRegisterPhone(Context context, Handler handlerBundle,
			String password, String phoneNumber) {
	}
	
	/**
	 * 手机登陆
	 * @param context
	 * @param handler
	 * @param loginUser
	 * @param loginPassword
	 */
	public static void getLoginPhone(Context context, Handler handler,
			String loginUser, String loginPassword) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userLogginPhoneCode", loginUser));
			params.add(new BasicNameValuePair("userPasswd", loginPassword));
			// No chownId is sent on login, and clientId from StaticMethod.getUUid goes alongside
			// the credentials.
			params.add(new BasicNameValuePair("clientId",StaticMethod.getUUid(context)));
			String httpUrl = LOGIN_URI;
			NetWorkCore.doPost(httpUrl, params, handler, context);
		}

	}

	/**
	 * 奖品的share
	 * 
	 * @param context
	 * @param handler
	 * @param userId
	 * @param commentId
	 */
	public static void getPrizeShare(Context context, Handler handler,
			String userId, String commentId) {
		// Unlike most methods here, the only gate is a non-empty commentId with no network check,
		// and chownId comes from the userId argument rather than stored state.
		if (!TextUtils.isEmpty(commentId)) {
			// The comment id is sent under the lotteryId key here, while getBillShare sends it as
			// commentId.
			String httpUrl = SHARE_PRIZE_GOLD_URI + "?chownId=" + userId
					+ "&lotteryId=" + commentId;
			NetWorkCore.doGet(httpUrl, null, handler, context);
		}
	}

	/**
	 * 点击分享账单的时候调用
	 * 
	 * @param context
	 * @param handlerShare
	 * @param userId
	 * @param commentId
	 */
	public static void getBillShare(Context context, Handler handlerShare,
			String userId, String commentId) {
		if (!TextUtils.isEmpty(commentId)) {
			String httpUrl = SHARE_BILL_GOLD_URI + "?chownId=" + userId
					+ "&commentId=" + commentId;
			NetWorkCore.doGet(httpUrl, null, handlerShare, context);
		}
	}

	/**
	 * 月度账单
	 * 
	 * @param currentPage
	 *            ;
	 * @param year
	 *            -月份
	 */
	public static void getMonthBill(Context context, Handler handler,
			int currentPage, String year) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			StringBuilder sb = new StringBuilder();
			sb.append("?");
			sb.append("chownId=" + StaticMethod.getCurrentUserid(context));
			// The year argument travels under the msg key.
			sb.append("&msg=" + year);
			sb.append("&currentPage=" + currentPage);
			// Pages hold 5 entries, so currentPage 3 gives
			// "?chownId=<id>&msg=<year>&currentPage=3&maxPageSize=5".
			sb.append("&maxPageSize=5");

			String httpUrl = MONTH_BILL_URI + sb.toString();
			NetWorkCore.doGet(httpUrl, null, handler, context);

		}
	}

	/**
	 * 拿到最喜欢的消费的接口
	 * 
	 * @param context
	 * @param handler
	 */
	public static void getLikeHelp(Context context, Handler handler) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			StringBuilder sb = new StringBuilder();
			sb.append("?");
			sb.append("chownId=" + StaticMethod.getCurrentUserid(context));
			// A fixed size of 15 is sent with no currentPage.
			sb.append("&maxPageSize=15");

			String httpUrl = I_LIKE_URI + sb.toString();
			NetWorkCore.doGet(httpUrl, null, handler, context);

		}
	}

	/**
	 * ExpensesPhotoFragment界面获取数据的接口
	 */
	public static void getExpensesPhoto(Context context, Handler handler,
			String userId) {
		// A null userId skips the request, but an empty string passes and is sent as is.
		if (userId != null) {
			if (NetWorkCore.isNetworkAvailable(context)) {
				String httpUrl = PHOTO_WALL_URI + "?chownId="
						+ userId;
				NetWorkCore.doGet(httpUrl, null, handler, context);
			}
		}

	}

	/**
	 * 删除按钮调用的接口
	 * 
	 * @param deleteH
	 * @param context
	 * @param commentId
	 * @param userId
	 */
	public static void deleteBill(Handler deleteH, Context context,
			String commentId, String userId) {
		// All three conditions must hold, so a null or empty userId or commentId sends nothing.
		if (NetWorkCore.isNetworkAvailable(context)
				&& !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(commentId)) {
			String url = DELETE_BILL_URI + "?chownId=" + userId
					+ "&commentId=" + commentId;
			NetWorkCore.doGet(url, null, deleteH, context);
		}
	}

	/**
	 * 修改账单
	 * 
	 * @param handler
	 * @param context
	 * @param commentId
	 * @param userId
	 * @param date
	 * @param commentSpending
	 */
	public static void updateBill(Handler handler, Context context,
			String commentId, String userId, String date, double commentSpending) {

		if (NetWorkCore.isNetworkAvailable(context)) {
			CopyOnWriteArrayList<NameValuePair> par = new CopyOnWriteArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("chownId", userId));
			par.add(new BasicNameValuePair("commentId", commentId));
			// spendingTime is optional and a null date omits it, but commentSpending is always
			// sent in Java's double format, e.g. 12.5 as "12.5" and 10 as "10.0".
			if (date != null) {
				par.add(new BasicNameValuePair("spendingTime", date));
			}
			par.add(new BasicNameValuePair("commentSpending", ""
					+ commentSpending));
			String url = UPDATA_BILL_TIME;
			NetWorkCore.doPost(url, par, handler, context);
		}
	}

	/**
	 * 更改类型
	 * 
	 * @param handler
	 * @param context
	 * @param commentId
	 * @param userId
	 * @param type
	 */
	public static void updataTypeBill(Handler handler, Context context,
			String commentId, String userId, String type) {

		// An empty type stops the request before the network check is made.
		if (!TextUtils.isEmpty(type)) {
			if (NetWorkCore.isNetworkAvailable(context)) {
				CopyOnWriteArrayList<NameValuePair> par = new CopyOnWriteArrayList<NameValuePair>();
				par.add(new BasicNameValuePair("chownId", userId));
				par.add(new BasicNameValuePair("commentId", commentId));
				par.add(new BasicNameValuePair("billCategory", type));
				String url = UPDATA_BILL_TYPE;
				NetWorkCore.doPost(url, par, handler, context);

			}
		}
	}

	/**
	 * 获取账单的信息
	 * 
	 * @param handler
	 * @param context
	 * @param fllag
	 * @param commentId
	 */
	public static void getAuditingBillTime(Handler handler, Context context,
			boolean fllag, String commentId) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			StringBuilder sb = new StringBuilder();
			sb.append("?");
			sb.append("chownId=" + StaticMethod.getCurrentUserid(context));
			sb.append("&commentId=" + commentId);
			// Both branches append the boolean as text, so the query ends with "&flag=true" or
			// "&flag=false".
			if (fllag) {
				sb.append("&flag=" + true);
			} else {
				sb.append("&flag=" + false);
			}
			// This endpoint is a literal string rather than an AllUri constant.
			String httpUrl = "http://203.0.113.10/sai_zd/service/bill!leafHelp.cy" + sb.toString();
			NetWorkCore.doGet(httpUrl, null, handler, context);
		}
	}

	/**
	 * 求助Fragment需要的数据的接口
	 * 
	 * @param context
	 * @param handler
	 * @param userId
	 */
	public static void getHelpData(Context context, Handler handler,
			String userId) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			// A null userId sends nothing, even when the network is up.
			if (userId != null) {
				String url = I_LIKE_HELP_URI + "?chownId=" + userId;
				NetWorkCore.doGet(url, null, handler, context);
			}
		}
	}

	/**
	 * 奖品记录的接口
	 * 
	 * @param prizeHistoryActivity
	 * @param handler
	 * @param userId
	 */
	public static void getPrizeHistory(Context prizeHistoryActivity,
			Handler handler, String userId) {
		if (NetWorkCore.isNetworkAvailable(prizeHistoryActivity)) {
			if (userId != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("?");
				sb.append("chownId=" + userId);
				// A fixed page of 30 is sent with no currentPage.
				sb.append("&maxPageSize=30");

				String httpUrl = PRIZE_HISTORY_URI + sb.toString();
				NetWorkCore.doGet(httpUrl, null, handler, prizeHistoryActivity);
			}
		}
	}

	/**
	 * 服务器通过Id去服务器请求 所有人的信息
	 */
	public static void getAllActor(Context context, Handler handler,
			String userId, String id, int max) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			if (userId != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("?");
				sb.append("chownId=" + userId);
				// id goes under lotteryId and max sets the page size, so max 20 appends
				// "&maxPageSize=20".
				sb.append("&lotteryId=" + id);
				sb.append("&maxPageSize=" + max);
				String httpUrl = ALL_ACOTR_LIST + sb.toString();
				NetWorkCore.doGet(httpUrl, null, handler, context);
			}
		}
	}

	/**
	 * 选择市场发送购买模式
	 * 
	 * @param context
	 * @param handler
	 * @param listSelect
	 * @param lotteryId
	 * @param userId
	 */
	public static void getSelectNumber(Context context, Handler handler,
			ArrayList<Integer> listSelect, String lotteryId, String userId) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			// A null or empty selection sends nothing.
			if (listSelect != null && !listSelect.isEmpty()) {

				CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("chownId", userId));
				params.add(new BasicNameValuePair("lotteryId", lotteryId));
				// StaticMethod.forToString joins the selected numbers, using the "###" separator,
				// into a single form value.
				String lotteryPurchasedNo = StaticMethod.forToString(
						listSelect, "###", false);
				params.add(new BasicNameValuePair("lotteryPurchasedNo",
						lotteryPurchasedNo));

				// 发送请求

				String httpUrl = SELECT_NUMBER_URI;
				NetWorkCore.doPost(httpUrl, params, handler, context);
			}
		}
	}

	/**
	 * 查看奖品的详细信息
	 * 
	 * @param context
	 * @param userId
	 * @param id
	 * @param handler
	 */
	public static void getPrizeNumber(Context context, String userId,
			String id, Handler handler) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			// Both userId and id must be non-empty, or nothing is sent.
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(id)) {

				StringBuilder sb = new StringBuilder();
				sb.append("?");
				sb.append("chownId=" + userId);
				sb.append("&lotteryId=" + id);

				String httpUrl = NUMBER_DETAIL_URI + sb.toString();
				NetWorkCore.doGet(httpUrl, null, handler, context);
			}
		}
	}

	/**
	 * 开奖的接口
	 * 
	 * @param lotteryId
	 * @param context
	 * @param openHandler
	 */

	public static void getOpenPrize(String lotteryId, Context context,
			Handler openHandler) {
		if (NetWorkCore.isNetworkAvailable(context)) {
			// The user id comes from stored state here, and an empty value stops the request just
			// as an empty lotteryId does.
			String userId = StaticMethod.getCurrentUserid(context);
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(lotteryId)) {
				StringBuilder sb = new StringBuilder();
				sb.append("?");
				sb.append("chownId=" + userId);
				sb.append("&lotteryId=" + lotteryId);

				String httpUrl = OPEN_WINNER_URI + sb.toString();
				NetWorkCore.doGet(httpUrl, null, openHandler, context);
			}
		}
	}

	/**
	 * 奖品页面获取所有奖品记录的接口请求
	 * 
	 * @param allPrizeRecordActivity
	 * @param historyHandler
	 * @param current
	 * @param id
	 * @param createTime
	 * @param isRefresh
	 */
	public static void getAllPrizeRecord(Context allPrizeRecordActivity,
			Handler historyHandler, int current, String id, String createTime,
			boolean isRefresh) {
		// There is no network check, and a non-empty id is the only gate on the POST.
		if (!TextUtils.isEmpty(id)) {
			CopyOnWriteArrayList<NameValuePair> par = new CopyOnWriteArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("chownId", id));
			// The page size is fixed at 9 here, against 50 in getMyPrizeRecord.
			par.add(new BasicNameValuePair("maxPageSize", "9"));
			par.add(new BasicNameValuePair("currentPage", current + ""));

			// A refresh sends only the paging fields, while a load-more adds scroller=load and,
			// when createTime is non-empty, sends it as lastActiviTime.
			if (!isRefresh) {
				par.add(new BasicNameValuePair("scroller", "load"));
				if (!TextUtils.isEmpty(createTime)) {
					par.add(new BasicNameValuePair("lastActiviTime", createTime));
				}
			}

			// This POSTs to PRIZE_HISTORY_URI, the same endpoint that getPrizeHistory queries by
			// GET.
			String httpUrl = PRIZE_HISTORY_URI;
			NetWorkCore.doPost(httpUrl, par, historyHandler,
					allPrizeRecordActivity);
		}
	}

	/**
	 * 我的赞助
	 * 
	 * @param allPrizeRecordActivity
	 * @param historyHandler
	 * @param current
	 * @param id
	 * @param createTime
	 * @param isRefresh
	 */
	public static void getMyPrizeRecord(Context allPrizeRecordActivity,
			Handler historyHandler, int current, String id, String createTime,
			boolean isRefresh) {
		if (!TextUtils.isEmpty(id)) {
			CopyOnWriteArrayList<NameValuePair> par = new CopyOnWriteArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("chownId", id));
			// This has the same shape as getAllPrizeRecord but asks for 50 per page and posts to
			// PRIZE_My_URI.
			par.add(new BasicNameValuePair("maxPageSize", "50"));
			par.add(new BasicNameValuePair("currentPage", current + ""));
			if (!isRefresh) {
				par.add(new BasicNameValuePair("scroller", "load"));
				if (!TextUtils.isEmpty(createTime)) {
					par.add(new BasicNameValuePair("lastActiviTime", createTime));
				}
			}

			String httpUrl = PRIZE_My_URI;
			NetWorkCore.doPost(httpUrl, par, historyHandler,
					allPrizeRecordActivity);
		}
	}

	/**
	 * 抽奖
	 * 
	 * @param context
	 * @param handler
	 * @param current
	 * @param userId
	 *            当前登录的用户的Id
	 * @param isRefresh
	 *            是不是刷新
	 * @param type
	 *            抽奖或 我的赞助
	 */
	public static void getAllGoodsBox(Context context, Handler handler,
			int current, String userId, boolean isRefresh, int type) {
		if (!TextUtils.isEmpty(userId)) {
			CopyOnWriteArrayList<NameValuePair> par = new CopyOnWriteArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("chownId", userId));
			par.add(new BasicNameValuePair("maxPageSize", "9"));
			// scroller=load is added only on non-refresh calls, before currentPage.
			if (!isRefresh) {
				par.add(new BasicNameValuePair("scroller", "load"));
			}
			par.add(new BasicNameValuePair("currentPage", current + ""));
			// The type number is also sent to the server under generalResponse.resultInfo.
			par.add(new BasicNameValuePair("generalResponse.resultInfo", type
					+ ""));

			// type picks the endpoint, so 1 goes to PRIZE_HISTORY_URI, 2 to PRIZE_My_URI, and any
			// other value, such as 0, to PRIZE_LIST_URI.
			switch (type) {
			case 1:
				NetWorkCore.doPost(PRIZE_HISTORY_URI, par, handler,
						context);
				break;
			case 2:
				NetWorkCore.doPost(PRIZE_My_URI, par, handler,
						context);
				break;
			default:
				NetWorkCore.doPost(PRIZE_LIST_URI, par, handler, context);
				break;

			}

		}
	}

}
