/*
 * Shows and edits the signed-in user's profile: nickname, round avatar, phone-binding status and a
 * list of gold-coin transactions. Data is first drawn from the user stored by UserCtrl and from
 * on-disk caches, then refreshed by NetWorkCore requests. Their replies arrive on the Handler
 * fields, which write the result back to UserCtrl and redraw the screen. Nickname edits and avatar
 * changes (gallery or camera, then a square crop) meet in onClickUserComplete, which decides
 * whether to show the first-rename reward dialog before uploading through networkModifyInfo. A
 * static self reference lets selfFinish close the screen from handlers and other callers.
 */
package com.elsanex.client.android.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.GoldDetailBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.LoadHead;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.ui.auction.GoodsBoxActivity;
import com.elsanex.client.android.ui.register.BundlePhoneActivity;
import com.elsanex.client.android.ui.register.LoginActivity;
import com.elsanex.client.android.utils.FileOperate;
import com.elsanex.client.android.utils.ImgOperate;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.RoundImageView;
import com.elsanex.client.android.view.SelectPhotoDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoDisplay extends BaseActivity implements AllUri {
    /**
     * MIME type given to the crop intent so that any image subtype is accepted.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";

    private EditText etName;
    private ImageView ivEditComplete;
    private RoundImageView ivHead;
    private TextView tvRegister;
    private String tempSex;

    /**
     * Application object, cast in onCreate; setupUserData checks its loadImg before loading an
     * avatar from the network.
     */
    private AppClass selfApp = null;
    /**
     * Created in setupUser and again on every onResume; the reply handlers null-check it before
     * writing user data back.
     */
    private UserCtrl userCtrl = null;
    /**
     * Suffix shown after the nickname while the user has never renamed (firstUpdateUserName is
     * null). It is exactly 6 characters long, which is why several places strip it with length() -
     * 6.
     */
    private String modify_name_first = "(修改有奖)";
    private LoadHead loadHead = null;
    /**
     * Current user, replaced by server replies and reloaded from UserCtrl on each resume. The
     * nickname click handlers dereference it, so they rely on setupUser or onResume having found a
     * user.
     */
    private UserInfoBean user = null;
    /**
     * Last confirmed nickname without the reward suffix; onClickUserComplete compares the edit box
     * against it to detect a change.
     */
    private String userName;
    /**
     * Nickname as it was when the screen last resumed; networkModifyInfo sends it instead of the
     * edited text when only the avatar is uploaded.
     */
    private String userStartName;

    /**
     * Receives the replies of both StaticMethod.registerUser and the PERSONAL_URI fetch. msg.what
     * is not checked, so any reply that parses with a non-null resultData is stored in UserCtrl
     * and shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResoultBean res = JsonUtils.getObjFromeJSONObject(msg.obj, ResoultBean.class);
            if (res != null && res.resultData != null) {
                userCtrl.updataUserInfo(res.resultData);
                userName = res.resultData.userName;
                user = res.resultData;
                setupUserData(user);
            }
        }
    };
    /**
     * True while the gallery, camera or crop screen is open. onClickUserComplete does nothing
     * while it is set, so leaving for the picker cannot start a name upload.
     */
    private boolean isEnterImg = false;

    /**
     * On a successful reply (what == 1) it stores the returned user, closes the screen and
     * recycles the uploaded bitmap so its pixel memory is freed at once.
     */
    private Handler modifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.logOneself("" + msg.obj);
            if (msg.what == 1) {
                ResoultBean res = JsonUtils.getObjFromeJSONObject(msg.obj, ResoultBean.class);
                if (res != null && res.resultData != null && userCtrl != null) {
                    userCtrl.updataUserInfo(res.resultData);
                    selfFinish();
                    if (bitmapSend != null && !bitmapSend.isRecycled()) {
                        bitmapSend.recycle();
                        bitmapSend = null;
                        System.gc();
                    }
                }
            }
        }
    };

    /**
     * Matches the reply JSON, whose user object sits under resultData.
     */
    private class ResoultBean implements Serializable {
        public UserInfoBean resultData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfApp = (AppClass) getApplicationContext();
        setContentView(R.layout.activity_user_info);
        LogUtils.logOneself("onCreate");

        AppClass.setupScreen(this);
        isEnterImg = false;
        // Views must be bound before setupUser, because setupUserData writes into them;
        // setupDetailData in turn uses the userCtrl that setupUser creates.
        doInitUI();
        setupUser();
        setupDetailData();
        // self is only set here, after setup, so selfFinish does nothing when it is called before
        // this point.
        self = this;
        PushAgent.getInstance(this).onAppStart();

        // Registers the screen with AppClass; onDestroy hands it back through AppClass.destory.
        AppClass.addActivity(this);
    }

    /**
     * Without a stored user, registerUser is asked to create one and its reply goes to handler.
     * Otherwise the cached profile is drawn at once and then refreshed from the server.
     */
    private void setupUser() {
        loadHead = new LoadHead(this);
        userCtrl = new UserCtrl(this);
        user = userCtrl.getCurrentUserInfo();
        if (user == null) {
            StaticMethod.registerUser(this, handler);
        } else {
            LogUtils.logSignAcount("oncreate" + user.userGender);
            LogUtils.logSignAcount("用户已登陆");
            setupUserData(user);
            networkUser(user);
        }
    }

    /**
     * Fetches the profile with scope 1. When offline it returns silently and leaves the cached
     * view in place.
     */
    public void networkUser(UserInfoBean u) {
        if (NetWorkCore.isNetworkAvailable(this)) {
            CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", new StringBuilder(String.valueOf(u.userId)).toString()));
            params.add(new BasicNameValuePair("scope", "1"));
            NetWorkCore.doGet(PERSONAL_URI, params, handler, this);
        }
    }

    public void doInitUI() {
        etName = (EditText) findViewById(R.id.user_info_user_name_et);
        ivEditComplete = (ImageView) findViewById(R.id.user_info_user_name_eidt_iv);
        ivHead = (RoundImageView) findViewById(R.id.user_info_head_iv);
        tvRegister = (TextView) findViewById(R.id.user_info_register_tv);
        listview = (ListView) findViewById(R.id.user_info_gold_detail_listview);

        viewUserGoldHead = LayoutInflater.from(this).inflate(R.layout.view_item_user_gold_head, null);
        tvHeadGold = (TextView) viewUserGoldHead.findViewById(R.id.user_gold_head_content_tv);// 金币
        // The gold summary header is added here, before any adapter is set, because older ListView
        // versions accept headers only before setAdapter.
        listview.addHeaderView(viewUserGoldHead);
        viewUserGoldHead.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppClass.doShowActivity(GoodsBoxActivity.class, UserInfoDisplay.this);
            }
        });
        // On gaining focus the field switches to edit mode: edit background, a complete icon whose
        // click commits, and a width of 155 dp. For example, density 2.0 gives 310 px.
        etName.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etName.setBackgroundResource(R.drawable.user_edit_bg);
                    ivEditComplete.setVisibility(View.VISIBLE);
                    ivEditComplete.setImageResource(R.drawable.complete_selector);
                    ivEditComplete.setOnClickListener(onclickEditComplete());
                    etName.setGravity(Gravity.LEFT);
                    etName.setGravity(Gravity.CENTER_VERTICAL);
                    onclickNameLinear();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etName.getLayoutParams();
                    params.width = (int) (155 * AppClass.screenDensity);
                    etName.setLayoutParams(params);
                }
                // While the name has never been changed, the suffix is toggled: removed when focus
                // arrives so the user edits the bare name, and added again when focus leaves.
                if (user.firstUpdateUserName == null) {
                    String name = etName.getText().toString();
                    if (hasFocus) {
                        if (name.indexOf(modify_name_first) != -1) {
                            if (name.length() >= 6) {
                                // Drops the last six characters, which assumes the suffix sits at
                                // the end. For example, "Tom(修改有奖)" has length 9 and becomes
                                // "Tom".
                                etName.setText(name.subSequence(0, name.length() - 6));
                            }
                        }
                    } else {
                        // On focus loss a name longer than 6 characters is set again unchanged,
                        // and a shorter one gets the suffix. For example, "Tom" becomes
                        // "Tom(修改有奖)".
                        if (name.length() > 6) {
                            etName.setText(name);
                        } else {
                            etName.setText(new StringBuilder(String.valueOf(name)).append(modify_name_first)
                                    .toString());
                        }
                    }
                }
            }
        });
        // Both the icon and the field start in the "enter edit mode" state; entering swaps the
        // icon's listener to the commit action.
        ivEditComplete.setOnClickListener(onclickEditName());
        etName.setOnClickListener(onclickEditName());
    }

    /**
     * Same edit-mode switch as the focus path, but started by a click. It also asks for focus and
     * the keyboard through onclickNameLinear.
     */
    private OnClickListener onclickEditName() {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                etName.setWidth(90);
                etName.setFocusable(true);
                etName.setBackgroundResource(R.drawable.user_edit_bg);
                ivEditComplete.setVisibility(View.VISIBLE);
                ivEditComplete.setImageResource(R.drawable.complete_selector);
                ivEditComplete.setOnClickListener(onclickEditComplete());
                onclickNameLinear();
                etName.setGravity(Gravity.LEFT);
                etName.setGravity(Gravity.CENTER_VERTICAL);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etName.getLayoutParams();
                params.width = (int) (155 * AppClass.screenDensity);
                etName.setLayoutParams(params);
            }
        };
    }

    /**
     * Leaves edit mode. The icon stays as an edit pencil only while the rename reward is still
     * open and is hidden otherwise; its listener is switched back to entering edit mode.
     */
    protected OnClickListener onclickEditComplete() {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                etName.setBackgroundResource(0);
                if (user.firstUpdateUserName == null) {
                    ivEditComplete.setVisibility(View.VISIBLE);
                    ivEditComplete.setImageResource(R.drawable.edit_user_selector);
                } else {
                    ivEditComplete.setVisibility(View.GONE);
                }
                ivEditComplete.setOnClickListener(onclickEditName());
                // The name is committed while the field still holds focus. Dropping focus below
                // can make the focus listener add the suffix back, and onClickUserComplete would
                // strip it anyway.
                onClickUserComplete(false);
                StaticMethod.closeKeyboard(UserInfoDisplay.this, etName);
                etName.setFocusable(false);
                setEditWidth();
            }
        };
    }

    /**
     * Sizes the field to the measured text plus one extra wide character, so the last glyph and
     * the caret fit. Height is 37 dp and a right margin of -10 dp pulls the icon closer; at
     * density 3 these are 111 px and -30 px.
     */
    private void setEditWidth() {
        TextPaint paint = etName.getPaint();
        int len = (int) paint.measureText(new StringBuilder(String.valueOf(etName.getText().toString())).append("测")
                .toString());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(len,
                (int) (37 * AppClass.screenDensity));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = (int) (-10 * AppClass.screenDensity);
        etName.setLayoutParams(params);
    }

    /**
     * Fills every profile view from userInfo; a null argument leaves the screen untouched.
     */
    private void setupUserData(UserInfoBean userInfo) {
        if (userInfo != null) {
            userName = userInfo.userName;
            if (userInfo.firstUpdateUserName == null) {
                etName.setText(new StringBuilder(String.valueOf(userName)).append(modify_name_first).toString());
                ivEditComplete.setVisibility(View.VISIBLE);
                ivEditComplete.setBackgroundResource(R.drawable.edit_user_selector);
            } else {
                // Once renamed, the icon is visible only while the field is being edited.
                etName.setText(userName);
                if (etName.hasFocus()) {
                    ivEditComplete.setVisibility(View.VISIBLE);
                } else {
                    ivEditComplete.setVisibility(View.GONE);
                }
            }
            // The coin count is rendered as HTML so that only the number is coloured.
            tvHeadGold.setText(Html.fromHtml("<font color=\"#ffd27d\">"
                    + StaticMethod.getNuber(userInfo.userCurrentMlb) + "</font>金币"));

            // The avatar saved locally by addImg is preferred, and the server thumbnail is loaded
            // only when it is missing. The cache is keyed by the user field's id, which every
            // caller assigns before calling.
            Bitmap bm = new SaveSdcardData(this, user.userId).getCacheBitmap(user_head);
            if (bm != null) {
                ivHead.setImageBitmap(bm);
            } else {
                if (selfApp.loadImg != null) {
                    if (userInfo.userHeaderPic != null) {
                        loadHead.loadPictureImg(userInfo.userHeaderPic.generalPicThumbnailUrl, ivHead);
                    }
                }
            }
            // A null or empty login phone both count as "not bound".
            if (userInfo.userLogginPhoneCode == null) {
                tvRegister.setText(getResources().getString(R.string.not_register_txt));
            } else if ("".equals(userInfo.userLogginPhoneCode)) {
                tvRegister.setText(getResources().getString(R.string.not_register_txt));
            } else {
                tvRegister.setText(getResources().getString(R.string.register_yet));
            }
        }
    }

    /**
     * Goes through selfFinish so that the static reference is cleared along with finishing.
     */
    public void onClickUserBtnBack(View view) {
        selfFinish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Read by handlerDetail when a gold-detail reply arrives.
        isActivityRunning = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.logOneself("onRestart");
    }

    /**
     * Reloads the user on every resume, so changes made on other screens (login, phone binding)
     * appear here. It also records userStartName and then refreshes the gold detail.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppClass.isLoginActivity = false;
        LogUtils.logOneself("onResume");
        MobclickAgent.onResume(this);
        isActivityRunning = true;
        userCtrl = new UserCtrl(this);
        user = userCtrl.getCurrentUserInfo();
        if (user != null) {
            userStartName = user.userName;
            setupUserData(user);
        }

        netwUserDital();
    }

    /**
     * Makes the field focusable in touch mode, focuses it, opens the keyboard and puts the caret
     * at the end of the text.
     */
    private void onclickNameLinear() {
        etName.setFocusable(true);
        etName.setFocusableInTouchMode(true);
        etName.requestFocus();
        StaticMethod.openKeyboard(etName);
        etName.setSelection(etName.getText().toString().length());
    }

    /**
     * Opens a chooser dialog; its first button starts the gallery and the second the camera, and
     * each dismisses the dialog first.
     */
    public void onClickBtnUserIcon(View view) {
        SelectPhotoDialog select = new SelectPhotoDialog(this, R.style.szd_dialog_02);
        select.setInfo(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select.dismiss();
                openSystemPhoto();
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                select.dismiss();
                openSystemCamera();
            }
        }, 0);
    }

    /**
     * Picks from the gallery. A fresh file path is also prepared, because the crop step writes its
     * output to fileName.
     */
    private void openSystemPhoto() {
        isEnterImg = true;
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, PHOTO_FLAG);

        // The millisecond timestamp makes each picked or captured file name unique.
        tackPhotoTime = System.currentTimeMillis();
        fileCamera = FileOperate.mkdirSdcardFile(take_photo, photoTag + tackPhotoTime + AppClass.imgSuffix);
        fileName = fileCamera.getPath();
    }

    /**
     * The camera writes the full-size photo to fileCamera through EXTRA_OUTPUT. startPhotoZoom
     * then crops that same file and writes the result back to fileName, which is the same path.
     */
    private void openSystemCamera() {
        isEnterImg = true;
        tackPhotoTime = System.currentTimeMillis();
        fileCamera = FileOperate.mkdirSdcardFile(take_photo, cameraTag + tackPhotoTime + AppClass.imgSuffix);
        fileName = fileCamera.getPath();
        LogUtils.logFile("打开照相机并且存储:" + fileName);
        outputFileUri = Uri.fromFile(fileCamera);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("orientation", 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(i, CAMERA_FLAG);
    }

    /**
     * Three-step flow: a PHOTO_FLAG or CAMERA_FLAG result goes to the crop screen (request 3), and
     * the crop result is decoded and applied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logOneself("onActivityResult:" + data + ",requestCode:" + requestCode);
        // A cancel at any step clears isEnterImg, so that name commits work again.
        if (resultCode != RESULT_OK) {
            isEnterImg = false;
            return;
        }
        switch (requestCode) {
        // 从相册取回照片
            case PHOTO_FLAG:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    startPhotoZoom(selectedImage);
                }
                break;
            // 从相机取回照片
            case CAMERA_FLAG:
                // The camera returns no data URI, so the saved outputFileUri is cropped. A
                // NullPointerException or OutOfMemoryError shows the "no image" dialog instead.
                try {
                    startPhotoZoom(outputFileUri);
                } catch (NullPointerException e) {
                    takePhotoError();
                    e.printStackTrace();
                } catch (OutOfMemoryError oom) {
                    takePhotoError();
                    oom.printStackTrace();
                }
                break;
            // 裁剪后的图片
            case 3:
                if (data != null) {
                    // The bitmap is decoded from the crop output file, not from the returned
                    // intent; bitmapSend keeps it for later recycling.
                    bitmapSend = BitmapFactory.decodeFile(fileName);
                    addImg(bitmapSend);
                }
                break;
        }
    }

    public void takePhotoError() {
        new MessageDialog(this, R.style.szd_dialog_02).setViewInfoString(0, "未获取到图片", 0, null);
    }

    /**
     * Uses the circle-cropped bitmap, or the original when ImgOperate returns null. It saves the
     * result to local storage for the next setupUserData, then uploads.
     */
    private void addImg(Bitmap bmp) {
        Bitmap bmpTemp = ImgOperate.getCirclemBitmap(bmp);
        if (bmpTemp == null) {
            bmpTemp = bmp;
        }
        ivHead.setImageBitmap(bmpTemp);
        if (user != null) {
            new SaveSdcardData(this, user.userId).saveBitmap(bmpTemp, user_head);// 保持图片到本地
                                                                                         // 方便展示
        }
        // isEnterImg must be cleared before onClickUserComplete(true), because that method returns
        // immediately while the flag is set.
        isChangeData = true;
        isEnterImg = false;
        onClickUserComplete(true);
    }

    /**
     * Asks for a 1:1 crop of 240×240 px written as JPEG to fileName; the result comes back with
     * request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("output", Uri.fromFile(new File(fileName)));
        intent.putExtra("outputFormat", "JPEG");// 输出图片格式
        startActivityForResult(intent, 3);
    }

    /**
     * Set by addImg so that an avatar change counts as a change even when the name is the same;
     * cleared after each upload decision.
     */
    private boolean isChangeData = false;

    /**
     * Commits the name and/or avatar. Nothing happens while a picker is open, a blank name shows a
     * dialog, and an unchanged name with no avatar change only logs.
     */
    private void onClickUserComplete(boolean isChangeHead) {
        if (!isEnterImg) {
            if ("".equals(etName.getText().toString().trim())) {
                new MessageDialog(UserInfoDisplay.this, R.style.szd_dialog_02).setViewInfo(0, R.string.name_not_empty,
                        0, null);
            } else {
                // The raw text is compared with userName, so text still carrying the suffix counts
                // as a change here. The later comparison on the stripped name then decides what to
                // do.
                if (etName.getText().toString().equals(userName) && !isChangeData && !isChangeHead) {
                    LogUtils.logSignAcount("数据没有改变");
                } else {
                    LogUtils.logSignAcount("数据改变了");
                    // Without a user nothing can be uploaded, so the screen simply closes.
                    if (user == null) {
                        selfFinish();
                    } else {
                        String n = etName.getText().toString();
                        if (user.firstUpdateUserName == null) {
                            // Strips from the last occurrence of the suffix. For example,
                            // "Tom(修改有奖)" gives index 3 and so "Tom".
                            int index = n.lastIndexOf(modify_name_first);
                            if (-1 != index) {
                                n = n.substring(0, index);
                            }
                        }
                        // 修改有奖
                        if (!n.equals(userName)) {
                            // Users who have already renamed, and avatar uploads, go straight to
                            // the server. A first rename shows the reward dialog, and the upload
                            // waits for its confirmation.
                            if (user.firstUpdateUserName != null || isChangeHead) {
                                networkModifyInfo(isChangeHead);
                            } else {
                                final MessageDialog dialog = new MessageDialog(this, R.style.szd_dialog_02);
                                dialog.setViewInfo(0, R.string.modify_praize, 0, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String n = etName.getText().toString();
                                        if (n.length() > 6 && -1 != n.indexOf(modify_name_first)) {
                                            etName.setText(n.subSequence(0, n.length() - 6));
                                            setEditWidth();
                                        }
                                        // Credits 50 coins locally and sets firstUpdateUserName to
                                        // a non-null value, which turns off the suffix and reward
                                        // paths from then on. The user is stored in UserCtrl
                                        // before the server answers.
                                        user.userCurrentMlb += 50;
                                        user.firstUpdateUserName = "false";
                                        user.userName = etName.getText().toString();
                                        userCtrl.updataUserInfo(user);
                                        tvHeadGold.setText(Html.fromHtml("<font color=\"#ffd27d\">"
                                                + StaticMethod.getNuber(user.userCurrentMlb) + "</font>金币"));
                                        ivEditComplete.setVisibility(View.GONE);
                                        dialog.dismiss();
                                        networkModifyInfo(isChangeHead);// 在监听器里面写网络访问
                                    }
                                });
                            }
                        } else {
                            // Same name but a changed avatar or data flag: upload without the
                            // reward dialog.
                            networkModifyInfo(isChangeHead);
                        }
                        // userName is updated at once, even while the reward dialog is still open,
                        // and the change flag is reset.
                        userName = etName.getText().toString();
                        isChangeData = false;
                    }
                }
            }
        }
    }

    /**
     * Uploads the profile together with fileCamera. The local handler stores the returned user and
     * reloads the gold detail so that new entries, such as a rename reward, appear.
     */
    private void networkModifyInfo(boolean isChangeHead) {
        Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtils.logOneself("更新用户数据:" + msg.obj);
                if (msg.what == 1) {
                    ResoultBean res = JsonUtils.getObjFromeJSONObject(msg.obj, ResoultBean.class);
                    if (res != null && res.resultData != null && userCtrl != null) {
                        userCtrl.updataUserInfo(res.resultData);
                        if (bitmapSend != null) {
                            bitmapSend.isRecycled();
                        }
                        netwUserDital();
                    }
                }
            }
        };
        CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", "" + user.userId));
        params.add(new BasicNameValuePair("chownId", "" + user.userId));
        // Gender is always sent as the fixed value "G".
        params.add(new BasicNameValuePair("userGender", "G"));
        String n = etName.getText().toString();
        if (user.firstUpdateUserName == null) {
            int index = n.lastIndexOf(modify_name_first);
            if (-1 != index) {
                n = n.substring(0, index);
            }
        }
        // For an avatar upload the name as it was at resume is sent, so an uncommitted edit does
        // not travel with the picture.
        if (!isChangeHead) {
            params.add(new BasicNameValuePair("userName", n));
        } else {
            params.add(new BasicNameValuePair("userName", userStartName));
        }
        NetWorkCore.upLoadFile(MODIFY_USER_URI, params, fileCamera, h, this,
                false);
    }

    public void onclickUserGold(View v) {
        AppClass.doShowActivity(GoodsBoxActivity.class, this);
    }

    /**
     * Static so that handlers and other screens can close this one. It finishes the instance
     * recorded in onCreate and clears it, so a second call does nothing.
     */
    public static void selfFinish() {
        if (self != null) {
            self.finish();
            self = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppClass.destory(this);
    }

    // 金币明细
    private TextView tvHeadGold;
    private ListView listview;
    private SaveSdcardData save;
    /**
     * Icons by transaction-type index. This array, goldType and goldTypeValues must keep the same
     * length (23) and order, because getView indexes this array with getGoldTypeIndex.
     */
    private int[] imgDetailRes = new int[] { R.drawable.icon_type_szd, R.drawable.icon_type_share,
            R.drawable.icon_type_user_edit, R.drawable.icon_type_box, R.drawable.icon_type_delete,
            R.drawable.icon_type_system, R.drawable.icon_type_auction, R.drawable.icon_type_delete,
            R.drawable.icon_type_conversion, R.drawable.icon_user_info, R.drawable.icon_type_everyday,
            R.drawable.icon_user_info, R.drawable.icon_history, R.drawable.icon_user_info, R.drawable.icon_user_info,
            R.drawable.icon_type_user_edit, R.drawable.icon_type_system, R.drawable.icon_type_system,
            R.drawable.icon_type_auction, R.drawable.icon_type_share,
            R.drawable.icon_type_szd, R.drawable.icon_invite, R.drawable.icon_invite };
    /**
     * Server transaction-type codes. A code's position selects both its icon and its label.
     */
    private String[] goldType = new String[] { "showDetail", "commentShear", "updateUserName", // 晒单所得
                                                                                               // 分享账单，修改昵称
            "attendanceChests", "commentDel", "adminChang", // 开启宝箱，被删账单，系统调整
            "sumAuctionPrice", "ConversionCalls", "conversionRecode", // 竞拍消耗，兑换话费，兑换宝贝
            "firstLogIn", "attendance", "employ", // 首次登录，签到奖励 直接雇佣
            "commentProfit", "ransomEmployee", "ransomEmployer", // 今日利润，赎身（我） 赎身（店员）
            "commentOver", "commentOverDel", "commentProfitDel", // 上交雇主，系统调整
                                                                 // 系统调整
            "LotterySum", "LotteryShear", "included", // 参与抽奖, 分享抽奖，小票收录
            "RecommendedUser", "Recommended" // 邀请好友 被好友邀请
    };
    /**
     * Display labels, parallel to goldType. For example, index 10 "attendance" maps to 签到奖励.
     */
    private String[] goldTypeValues = new String[] { "晒单所得", "分享账单", "修改昵称", "开启宝箱", "被删账单", "系统调整", "竞拍消耗",
            "兑换话费", "兑换宝贝", "首次登录", "签到奖励", "直接雇佣", "今日利润", "赎身（我）", "赎身（店员）", "上交雇主", "系统调整", "系统调整",
            "参与抽奖", "分享抽奖", "小票收录", "邀请好友", "被好友邀请" };
    private View viewUserGoldHead;
    /**
     * True between onResume and onPause.
     */
    private boolean isActivityRunning = false;
    /**
     * Shared with GoldDetailAdapter. handlerDetail refills it in place and saves it to disk.
     */
    private ArrayList<GoldDetailBean> list;

    private GoldDetailAdapter adapter = null;
    private static final String cameraTag = "takeHeadCamera";
    private static final String photoTag = "takeHeadPhoto";

    /**
     * Request codes for the gallery and the camera; the crop step uses the literal 3.
     */
    private static final byte PHOTO_FLAG = 0x01;// 调用相册
    private static final byte CAMERA_FLAG = 0x02;// 调用照相机
    /**
     * Timestamp used in the current capture file name.
     */
    public static long tackPhotoTime = 0;
    private File fileCamera = null;
    private String fileName = "";
    private Uri outputFileUri = null;
    /**
     * Bitmap decoded from the crop output and kept so that it can be recycled after upload.
     */
    private Bitmap bitmapSend = null;

    private static UserInfoDisplay self = null;

    /**
     * Reads the list field directly, so list must be non-null whenever this adapter is attached.
     */
    private class GoldDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetailViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(UserInfoDisplay.this).inflate(R.layout.view_item_gold_detail, null);
                vh = new DetailViewHolder();
                vh.tvName = (TextView) convertView.findViewById(R.id.gold_detail_name_tv);
                vh.tvDate = (TextView) convertView.findViewById(R.id.gold_detail_date_tv);
                vh.tvItem = (TextView) convertView.findViewById(R.id.gold_detail_content_tv);
                vh.tvValues = (TextView) convertView.findViewById(R.id.gold_detail_values_tv);
                vh.ivImg = (ImageView) convertView.findViewById(R.id.gold_detail_img_iv);
                convertView.setTag(vh);
            } else {
                vh = (DetailViewHolder) convertView.getTag();
            }

            // A type code not found in goldType falls back to index 0, the first icon.
            vh.ivImg.setImageResource(imgDetailRes[getGoldTypeIndex(list.get(position).consumptionRecodeType)]);
            vh.tvDate.setText(StaticMethod.formatDate(list.get(position).createTime));
            vh.tvItem.setText(getGoldTypeName(list.get(position).consumptionRecodeType));
            // An empty product name hides the name row; views are reused, so visibility is set in
            // both branches.
            if ("".equals(list.get(position).productName)) {
                vh.tvName.setVisibility(View.GONE);
            } else {
                vh.tvName.setVisibility(View.VISIBLE);
                vh.tvName.setText(list.get(position).productName);
            }
            double gold = list.get(position).consumptionRecodeMlb;
            // Only positive amounts get an explicit "+"; zero and negative values are printed as
            // formatted.
            if (gold > 0) {
                vh.tvValues.setText("+" + StaticMethod.getNuber(gold) + "金币");
            } else {
                vh.tvValues.setText(new StringBuilder(String.valueOf(StaticMethod.getNuber(gold))).append("金币")
                        .toString());
            }
            return convertView;
        }

        private class DetailViewHolder {
            private TextView tvDate, tvName, tvItem, tvValues;
            private ImageView ivImg;
        }
    }

    /**
     * A cached list from disk is shown at once. Without one, an empty list is kept and the adapter
     * waits for the first reply. Online, a refresh is then requested.
     */
    private void setupDetailData() {
        user = userCtrl.getCurrentUserInfo();
        if (user != null) {
            save = new SaveSdcardData(this, user.userId);
            // The cache holds the ArrayList that handlerDetail saved under user_detail.
            list = (ArrayList<GoldDetailBean>) save.getObj(user_detail);
            if (list != null) {
                adapter = new GoldDetailAdapter();
                setBottom();
                listview.setAdapter(adapter);
            } else {
                list = new ArrayList<GoldDetailBean>();
            }
            if (NetWorkCore.isNetworkAvailable(this)) {
                netwUserDital();
            }
        }
    }

    /**
     * Without a user it only warns when offline. With a user and a network it requests up to 30
     * entries, and the reply goes to handlerDetail.
     */
    private void netwUserDital() {
        if (user == null) {
            if (!NetWorkCore.isNetworkAvailable(UserInfoDisplay.this)) {
                MessageDialog dialog = new MessageDialog(UserInfoDisplay.this, R.style.szd_dialog_02);
                dialog.setNetworkExcepter();
            }
        } else {
            if (NetWorkCore.isNetworkAvailable(this)) {
                // save is recreated so that handlerDetail writes the cache of the current user.
                save = new SaveSdcardData(this, user.userId);
                CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("chownId", user.userId));
                params.add(new BasicNameValuePair("maxPageSize", "30"));
                NetWorkCore.doGet(GOLD_DETAIL_URI, params, handlerDetail,
                        this);
            }
        }
    }

    private Handler handlerDetail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 || !isActivityRunning) {
                GoldDetailRes res = JsonUtils.getObjFromeJSONObject("" + msg.obj, GoldDetailRes.class);
                if (res == null) {
                    LogUtils.logService("数据不正常");
                } else if ("0000".equals(res.resultCode)) {
                    if (res.resultData != null) {
                        if (list == null) {
                            list = new ArrayList<GoldDetailBean>();
                        }
                        // Clearing and refilling keeps the same list instance that the adapter
                        // reads.
                        list.clear();
                        list.addAll(res.resultData.leafData);
                        // The first data creates the adapter with its footer; later replies only
                        // notify it.
                        if (adapter == null) {
                            adapter = new GoldDetailAdapter();
                            setBottom();
                            listview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Saved so that the next launch can show the list before the network
                        // answers.
                        save.saveObj(user_detail, list);
                    }
                } else {
                    ShowToast.show(UserInfoDisplay.this, res.resultErrMsg);
                }
            }
        }
    };

    /**
     * Shape of the gold-detail reply: a code, an error message and the page of entries under
     * leafData.
     */
    private class GoldDetailRes {
        public String resultCode, resultErrMsg;
        public ResBean resultData;
    }

    private class ResBean {
        public ArrayList<GoldDetailBean> leafData;
    }

    /**
     * Adds the end-of-list footer; it is called only just before an adapter is attached.
     */
    private void setBottom() {
        TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.view_bottom, null);
        listview.removeFooterView(view);
        listview.addFooterView(view);
    }

    private void setupView() {
        listview = (ListView) findViewById(R.id.gold_detail_listview);
    }

    public void onClickGoldDetailBack(View v) {
        finish();
    }

    /**
     * BaseActivity hooks left empty; setup happens in onCreate and onResume instead.
     */
    @Override
    public void initView() {
    }

    @Override
    public void initCache() {
    }

    @Override
    public void initData() {
    }

    /**
     * Scans the whole array and keeps the last match. Each code appears once, so this equals the
     * first match; an unknown code yields the label at index 0. The type must not be null, since
     * equals is called on it.
     */
    private CharSequence getGoldTypeName(String consumptionRecodeType) {
        int index = 0;
        for (int i = 0; i < goldType.length; i++) {
            if (consumptionRecodeType.equals(goldType[i])) {
                index = i;
            }
        }
        return goldTypeValues[index];
    }

    /**
     * Returns the first matching position, or 0 for an unknown code. For example, "attendance"
     * gives 10 and so icon_type_everyday.
     */
    private int getGoldTypeIndex(String consumptionRecodeType) {
        int index = 0;
        for (int i = 0; i < goldType.length; i++) {
            if (consumptionRecodeType.equals(goldType[i])) {
                index = i;
                return index;
            }
        }
        return index;
    }

    /**
     * A tap on the profile area closes the keyboard that name editing opened.
     */
    public void onclickUserInfo(View v) {
        StaticMethod.closeKeyboard(this, etName);
    }

    /**
     * Without a user it opens login. With no bound phone (null or empty) it opens the binding
     * screen; with a bound phone it opens login.
     */
    public void onclickRegister(View v) {
        if (user == null) {
            AppClass.doShowActivity(LoginActivity.class, this);
        } else {
            if (user.userLogginPhoneCode == null) {
                BundlePhoneActivity.startBundleRegisterActivity(this, true);
            } else if ("".equals(user.userLogginPhoneCode)) {
                BundlePhoneActivity.startBundleRegisterActivity(this, true);
            } else {
                AppClass.doShowActivity(LoginActivity.class, this);
            }
        }
    }
}
