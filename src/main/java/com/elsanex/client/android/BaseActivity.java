/*
 * Abstract base for screens: each subclass supplies separate view, cache and data setup steps.
 */
package com.elsanex.client.android;

import android.app.Activity;

/**
 * 所有界面的基类,子类在setContentView之后自己调用init方法
 */
public abstract class BaseActivity extends Activity {

	public abstract void initView();

	public abstract void initCache();

	public abstract void initData();
}
