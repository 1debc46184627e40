/*
 * Looks up the logged-in user's UserInfoBean, keyed by the stored current user id: first in an
 * in-memory cache, then in SD-card storage under the user_info key, copying an SD-card hit back
 * into the cache. Updates are written to both stores.
 */
package com.elsanex.client.android.utils;

import android.content.Context;

import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;

public class UserCtrl implements AllUri {
	private Context context;
	private String currentId = null;
	private SaveCacheData saveCache;
	private SaveSdcardData saveSdcard;

	public UserCtrl(Context context) {
		this.context = context;
		currentId = StaticMethod.getCurrentUserid(context);
		// The cache object exists only when a user id is stored; getCurrentUserInfo relies on
		// currentId being null whenever the cache is null.
		if (currentId != null) {
			saveCache = new SaveCacheData(context);
		}
	}

	/**
	 * 获取当前登录对象
	 * 
	 * @return
	 */
	public UserInfoBean getCurrentUserInfo() {
		UserInfoBean userInfo;
		if (currentId == null) {
			userInfo = null;
		} else {
			userInfo = (UserInfoBean) saveCache.getCacheObj(currentId);
			if (userInfo == null) {
				// On a cache miss, the SD-card copy is read and, if found, put into the cache so
				// later calls are served from memory.
				saveSdcard = new SaveSdcardData(context, currentId);
				userInfo = (UserInfoBean) saveSdcard.getObj(user_info);
				if (userInfo != null) {
					saveCache.saveCacheObj(userInfo, currentId);
				}
			}
		}
		return userInfo;
	}

	/**
	 * 更新用户信息到缓存及SD卡
	 * 
	 * @param userInfo
	 */
	public void updataUserInfo(UserInfoBean userInfo) {
		if (userInfo != null) {
			// With no current user, the new userId is stored as current, here and in this instance.
			if (currentId == null) {
				StaticMethod.setCurrentUserId(userInfo.userId, context);
				currentId = userInfo.userId;
				saveCache = new SaveCacheData(context);
			}
			// Saving uses userInfo.userId, not currentId, so info for another user is stored under
			// that id without changing the current user.
			saveCache.saveCacheObj(userInfo, userInfo.userId);
			saveSdcard = new SaveSdcardData(context, userInfo.userId);
			saveSdcard.saveObj(user_info, userInfo);
		}
	}
}
