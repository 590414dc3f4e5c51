/*
 * Shows the logged-in user's profile as four short lists and lets the user edit parts of it:
 * avatar, nickname and star level; phone and self-introduction; login password; withdraw password.
 * Each editable row starts another activity with its own request code, and onActivityResult routes
 * the reply. An image goes through pick or camera, then crop, then a 50x50 copy, then upload.
 * Nickname and introduction text goes through ModifyAccountTask and then the local account store.
 * All adapters read the shared account field, which is loaded in onCreate. captureResultUri is
 * kept in the saved instance state so a camera result can still be cropped after the activity is
 * recreated.
 */
package com.selmelia.wpchat.nbrrt.android.activity.profile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.ImageActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.BaseListAdapter;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.ModifyAccountTask;
import com.selmelia.wpchat.nbrrt.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.ContextUtils;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageContextUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.ProgressDialogUtil;
import com.selmelia.wpchat.nbrrt.android.util.ReceiverUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * BaseTitleActivity calls initTitle for the title bar. The two overlay views, loseFocusBg and
 * editPhotoBg, are shown and hidden together and act as a modal menu for choosing the photo
 * source.
 */
public class ProfileActivity extends BaseTitleActivity {

    /**
     * Field selectors passed to modifyAccount and on to ModifyAccountTask. The success callback
     * compares against REALNAME and REMARK to decide which in-memory field and which list to
     * refresh.
     */
    public static final String   REALNAME                    = "realname";
    public static final String   REMARK                      = "remark";
    public static final String   PASSWORD                    = "password";
    public static final String   WITHDRAWPASSWORD            = "drawpassword";

    /**
     * Request codes for the text and password editors. They must not clash with the image codes 1
     * to 4 below, because onActivityResult tells every reply apart by requestCode alone.
     */
    private static final int     REQUEST_REALNAME            = 11;
    private static final int     REQUEST_PASSWORD            = 12;
    private static final int     REQUEST_WITHDRAWPASSWORD    = 13;
    private static final int     REQUEST_REMARK              = 15;

    @InjectView(R.id.listView1)
    private ListView             listView1;
    @InjectView(R.id.listView2)
    private ListView             listView2;
    @InjectView(R.id.listView3)
    private ListView             listView3;
    @InjectView(R.id.listView4)
    private ListView             listView4;
    @InjectView(R.id.takePicBtn)
    private Button               takePicBtn;
    @InjectView(R.id.localPicBtn)
    private Button               localPicBtn;
    @InjectView(R.id.cancelBtn)
    private Button               cancelBtn;

    @InjectView(R.id.loseFocusBg)
    private View                 loseFocusBg;
    @InjectView(R.id.editPhotoBg)
    private View                 editPhotoBg;

    private AccountDaoAdapter    accountDaoAdapter;

    /**
     * Image flow: an album pick (1) leads to a crop (2), and a camera shot (3) leads to a crop
     * (4). The two crop codes differ only so that the camera's temporary file can be deleted
     * afterwards.
     */
    private static final int     LOAD_IMAGE_FROM_ALBUM       = 1;
    private static final int     REQUEST_CUT_IMAGE_4_ALBUM   = 2;
    private static final int     LOAD_IMAGE_FROM_CAMERA      = 3;
    private static final int     REQUEST_CUT_IMAGE_4_CAMERA  = 4;

    /**
     * Returned when the camera is launched and needed twice more: as the crop input, then as the
     * file to delete after cropping.
     */
    private Uri                  captureResultUri;

    private BroadcastReceiver    starLevelModifiedReceiver;
    private BaseAdapter          baseAdapter1;
    private BaseAdapter          baseAdapter2;
    private BaseAdapter          baseAdapter3;
    private BaseAdapter          baseAdapter4;

    /**
     * Shared by every adapter and callback. onCreate and row 0 of baseAdapter4 replace it with a
     * fresh copy from AccountModel, while the star-level receiver and modifyAccount change fields
     * on the current object.
     */
    private Account              account                     = new Account();

    @Override
    protected TitleBarWraper initTitle() {
        // The title bar's back control simply finishes this activity.
        return new TitleBarWraper("个人信息", new View.OnClickListener() {
            public void onClick(View v) {
                ProfileActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera Uri saved in onSaveInstanceState, so a recreated activity
        // can still crop the photo it asked for.
        if (savedInstanceState != null) {
            captureResultUri = savedInstanceState.getParcelable("captureResultUri");
        }

        setContentView(R.layout.profile);

        // Must run before initWidgits, because the adapters' setupViewItem methods read account
        // fields as soon as the lists are bound.
        account = AccountModel.instance(this).getAccountByAccountId(this.getLoginedUser().getAccountId());

        accountDaoAdapter = new AccountDaoAdapter();

        initTitle();

        initWidgits();
    }

    private void initWidgits() {

        // On the broadcast, re-reads the stored account and copies only the star level into the
        // shared object, leaving its other in-memory fields alone. It then redraws list 1, whose
        // row 2 shows the star level.
        starLevelModifiedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Account temp = AccountModel.instance(ProfileActivity.this).getAccountByAccountId(account.getAccountId());
                account.setStarLevel(temp.getStarLevel());
                baseAdapter1.notifyDataSetChanged();
            }
        };
        // Registered under this action string for the whole life of the activity and unregistered
        // in onDestroy.
        ReceiverUtils.registerReceiver(this, starLevelModifiedReceiver, "to.teacher.the.student.mark.session");

        listView1.setDividerHeight(0);
        listView2.setDividerHeight(0);
        listView3.setDividerHeight(0);
        listView4.setDividerHeight(0);

        // First list: the avatar in row 0, the nickname in row 1 and the read-only star level in
        // row 2. getCount must stay in step with the cases in the switch.
        baseAdapter1 = new BaseListAdapter(this) {
            @Override
            public void setupViewItem(final int position, ViewItem viewItem) {
                Button btn = viewItem.getButton();
                TextView leftTV = viewItem.getLeftTextView();
                TextView rightTV = viewItem.getRightTextView();
                ImageView rightIcon = viewItem.getRightIcon();
                switch (position) {
                    case 0:
                        leftTV.setText("头像");
                        rightIcon.setVisibility(View.VISIBLE);
                        ImageView icon2 = viewItem.getRightIcon2();
                        icon2.setVisibility(View.VISIBLE);
                        rightIcon.setVisibility(View.INVISIBLE);
                        // Loads whatever getHeadIcon holds. After a successful upload this is the
                        // local small-image path set in uploadHead, not the server URL.
                        BitmapUtils.loadImg4Url(context, icon2, getLoginedUser().getHeadIcon());
                        btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The photo-source overlay opens only when there is both a network
                                // connection and an SD card. Otherwise a toast explains which one
                                // is missing.
                                if (!ContextUtils.hasNetwork(ProfileActivity.this)) {
                                    ToastUtils.displayTextShort(ProfileActivity.this, "请先连接Wifi或蜂窝网络");
                                } else if (!ContextUtils.hasSdCard()) {
                                    ToastUtils.displayTextShort(ProfileActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                                } else {
                                    loseFocusBg.setVisibility(View.VISIBLE);
                                    editPhotoBg.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // Tapping the avatar picture itself, rather than the row button, opens
                        // ImageActivity in show type 3 with the current head icon URL.
                        viewItem.getRightIcon2().setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(ProfileActivity.this, ImageActivity.class);
                                intent.putExtra("account.id", getLoginedUser().getAccountId());
                                intent.putExtra("param.show.type", 3);
                                intent.putExtra("param.profilepic.url", getLoginedUser().getHeadIcon());
                                startActivity(intent);
                            }
                        });
                        break;
                    case 1:
                        leftTV.setText("昵称");
                        rightTV.setText(account.getRealName());
                        rightIcon.setVisibility(View.INVISIBLE);
                        // The nickname is captured when the row is bound. Because
                        // notifyDataSetChanged rebinds the row and sets a new listener, the editor
                        // always opens with the latest saved name.
                        editContentOnClick(btn, "昵称", account.getRealName(), REQUEST_REALNAME);
                        break;
                    case 2:
                        leftTV.setText("星级");
                        // Zero means no rating and shows a placeholder. Any other value shows the
                        // count, for example 3 becomes "3颗星". The row sets no click handler, so it
                        // cannot be edited here.
                        rightTV.setText(account.getStarLevel() == 0 ? "暂无星级" : account.getStarLevel() + "颗星");
                        rightIcon.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public int getCount() {
                return 3;
            }
        };
        listView1.setAdapter(baseAdapter1);

        // Second list: the phone number, which is display only, and the self-introduction, which
        // can be edited.
        baseAdapter2 = new BaseListAdapter(this) {
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                Button btn = viewItem.getButton();
                TextView leftTV = viewItem.getLeftTextView();
                TextView rightTV = viewItem.getRightTextView();
                ImageView rightIcon = viewItem.getRightIcon();
                switch (position) {
                    case 0:
                        leftTV.setText("手机号码");
                        rightTV.setText(account.getPhone());
                        rightIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        leftTV.setText("个人介绍");
                        String itemTxt = account.getRemark();
                        // The placeholder is only for display. The editor still receives the raw
                        // remark, which may be empty, so the placeholder is never sent back as
                        // content.
                        if (Validators.isEmpty(itemTxt)) {
                            itemTxt = "未填写";
                        }
                        rightTV.setText(itemTxt);
                        rightIcon.setVisibility(View.INVISIBLE);
                        editContentOnClick(btn, "个人介绍", account.getRemark(), REQUEST_REMARK);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        listView2.setAdapter(baseAdapter2);

        // Third list, with a single row that opens the login-password editor.
        baseAdapter3 = new BaseListAdapter(this) {
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                Button btn = viewItem.getButton();
                TextView leftTV = viewItem.getLeftTextView();
                TextView rightTV = viewItem.getRightTextView();
                switch (position) {
                    case 0:
                        leftTV.setText("修改密码");
                        rightTV.setText("");
                        btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being
                                // called on this activity when the editor opens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.putExtra("content", getLoginedUser().getPassword());
                                // ModifyPwdActivity is shared by both passwords. Type 0 here marks
                                // the login password, and type 1 in baseAdapter4 marks the
                                // withdraw password.
                                intent.putExtra("type", 0);
                                intent.setClass(ProfileActivity.this, ModifyPwdActivity.class);
                                ProfileActivity.this.startActivityForResult(intent, ProfileActivity.REQUEST_PASSWORD);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        listView3.setAdapter(baseAdapter3);

        // Fourth list, with a single row for the withdraw password. Which screen it opens depends
        // on whether one is already set.
        baseAdapter4 = new BaseListAdapter(this) {
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                Button btn = viewItem.getButton();
                TextView leftTV = viewItem.getLeftTextView();
                TextView rightTV = viewItem.getRightTextView();
                switch (position) {
                    case 0:
                        // Reloads the account on every bind, so the redraw in onResume picks up a
                        // withdraw password set in another screen. This also swaps the shared
                        // account object that the other rows and modifyAccount work on.
                        account = AccountModel.instance(ProfileActivity.this).getAccountByAccountId(getLoginedUser().getAccountId());
                        final Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // With no withdraw password stored, the row shows "未设置" and opens
                        // SetWithdrawPswActivity with no extras. Otherwise it opens
                        // ModifyPwdActivity with the current value and type 1. The intent is built
                        // at bind time and captured by the listener.
                        if (Validators.isEmpty(account.getDrawPassword())) {
                            leftTV.setText("提现密码");
                            rightTV.setText("未设置");
                            intent.setClass(ProfileActivity.this, SetWithdrawPswActivity.class);
                        } else {
                            leftTV.setText("提现密码");
                            rightTV.setText("");
                            intent.putExtra("content", account.getDrawPassword());
                            intent.putExtra("type", 1);
                            intent.setClass(ProfileActivity.this, ModifyPwdActivity.class);
                        }
                        btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                startActivityForResult(intent, ProfileActivity.REQUEST_WITHDRAWPASSWORD);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        listView4.setAdapter(baseAdapter4);

        // Closes the overlay and launches the camera, keeping the returned Uri for the crop step.
        takePicBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loseFocusBg.setVisibility(View.GONE);
                editPhotoBg.setVisibility(View.GONE);
                //拍照
                captureResultUri = ImageContextUtils.getImageFromCamera(ProfileActivity.this, LOAD_IMAGE_FROM_CAMERA);
            }
        });

        // Closes the overlay and opens the image picker. The chosen Uri comes back in the result
        // intent's data.
        localPicBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loseFocusBg.setVisibility(View.GONE);
                editPhotoBg.setVisibility(View.GONE);
                //选择相册
                ImageContextUtils.getMediaStoreImage(ProfileActivity.this, LOAD_IMAGE_FROM_ALBUM);
            }
        });

        // Cancel and a tap on the dimmed background (below) both just close the overlay.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loseFocusBg.setVisibility(View.GONE);
                editPhotoBg.setVisibility(View.GONE);
            }
        });

        loseFocusBg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loseFocusBg.setVisibility(View.GONE);
                editPhotoBg.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 点击后在SubContentActivity中编辑title所指的内容，结果回到onActivityResult(requestCode)
     */
    private void editContentOnClick(Button btn, final String title, final String content, final int requestCode) {
        // The listener is replaced on each bind, so title and content are the values that applied
        // when the row was last drawn.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, SubContentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra(SubContentActivity.TITLE, title);
                intent.putExtra(SubContentActivity.CONTENT, content);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK replies are handled. A cancelled pick, crop or edit leaves the screen
        // unchanged.
        if (resultCode == RESULT_OK) {

            if (LOAD_IMAGE_FROM_ALBUM == requestCode) {

                // The crop of the picked image is written to the account's big profile path. The
                // step for REQUEST_CUT_IMAGE_4_ALBUM then reads that same file.
                Uri originalUri = data.getData();
                //截图
                ImageContextUtils.getCutImage(this, originalUri, REQUEST_CUT_IMAGE_4_ALBUM, ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));

            } else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {

                //截图
                ImageContextUtils.getCutImage(this, captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA, ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));

            } else if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {

                // After either crop, decodes the big file and writes a 50x50 copy to the small
                // path. An exception is only logged, and the bitmap may already be non-null when
                // the save fails.
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeFile(ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
                    if (bitmap != null) {
                        BitmapUtils.saveBitmap2FileName(bitmap, ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 50, 50);
                    }
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                // The upload and redraw happen only if the cropped file could be decoded.
                if (bitmap != null) {
                    baseAdapter1.notifyDataSetChanged();
                    uploadHead();
                }
                // The camera's temporary capture is deleted after its crop returns, whether or not
                // decoding worked.
                if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                    FileUtils.deleteFileOrDirectoryQuietly(captureResultUri.getPath());
                }

            } else {
                // Text editors return their result in the "content" extra. Nickname and
                // introduction go to the server through modifyAccount. Password replies only
                // redraw list 3 or 4, and this class sends nothing for them.
                String text = data.getStringExtra("content");
                switch (requestCode) {
                    case REQUEST_REALNAME:
                        modifyAccount(REALNAME, text);
                        break;
                    case REQUEST_REMARK:
                        modifyAccount(REMARK, text);
                        break;
                    case REQUEST_PASSWORD:
                        baseAdapter3.notifyDataSetChanged();
                        break;
                    case REQUEST_WITHDRAWPASSWORD:
                        baseAdapter4.notifyDataSetChanged();
                        break;
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Posts the account id and both avatar files (the big crop as fileItem1 and the 50x50 copy as
     * fileItem2) to uploadHeadIcon.htm on the configured web server. A progress dialog stays up
     * until either callback dismisses it.
     */
    private void uploadHead() {
        final String accountId = getLoginedUser().getAccountId();
        String url = getLoginedUser().getWebsiteConfig().getWebServerUrl() + "/api/uploadHeadIcon.htm";

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", accountId);
        HashMap<String, File> fileMap = new HashMap<String, File>();
        fileMap.put("fileItem1", new File(ImageUtils.getProfilePathBig(accountId)));
        fileMap.put("fileItem2", new File(ImageUtils.getProfilePathSmall(accountId)));

        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(this, "正在玩命上传中，请耐心等候...");
        HttpUtils.uploadFile(url, paramsMap, accountId, fileMap, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String retStr) {
                LogUtils.debug(retStr);
                boolean flag = false;
                try {
                    JSONObject ret = new JSONObject(retStr);
                    // Success requires the JSON "success" field to equal the string "1". A body
                    // that cannot be parsed leaves flag false, so it is reported as a failed
                    // upload.
                    flag = "1".equals(ret.getString("success"));
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                if (flag) {
                    ToastUtils.displayTextShort(ProfileActivity.this, "头像已上传");
                    // Keeps the old head-icon URL before the icon is pointed at the local small
                    // file. Cache entries are then cleared for the old URL, its full-size form
                    // (for example "a_small.jpg" becomes "a.jpg"), the new path and its full-size
                    // form. The last clear redraws list 1 so the avatar is reloaded.
                    String httpUrl = getLoginedUser().getHeadIcon();
                    account.setPhotoUrl(ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()));
                    getLoginedUser().setHeadIcon(ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()));
                    BitmapUtils.clearByKey(ProfileActivity.this, httpUrl, null);
                    BitmapUtils.clearByKey(ProfileActivity.this, httpUrl == null ? null : httpUrl.replace("_small.jpg", ".jpg"), null);

                    BitmapUtils.clearByKey(ProfileActivity.this, getLoginedUser().getHeadIcon().replace("_small.jpg", ".jpg"), null);
                    BitmapUtils.clearByKey(ProfileActivity.this, getLoginedUser().getHeadIcon(), new AfterClearCacheListener() {
                        @Override
                        public void afterClearCache(int type) {
                            baseAdapter1.notifyDataSetChanged();
                        }
                    });
                } else {
                    ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败，请检查网络是否稳定");
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On a transport failure the dialog is closed first and a generic failure toast
                // follows. The head icon and the cache are left as they were.
                progressDialog.dismiss();
                ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败");
            }
        });
    }

    /**
     * Runs only when a field selector is given. The task receives the logged-in user, the new text
     * and the selector. Local state changes only in the success callback, so a failed request
     * leaves the account and lists untouched.
     */
    private void modifyAccount(final String updateStr, final String text) {
        if (!Validators.isEmpty(updateStr)) {
            ModifyAccountTask modifyAccountTask = new ModifyAccountTask(this, false);
            modifyAccountTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                public void successCallback(Result<Object> result) {
                    if (updateStr.equals(REALNAME)) {
                        account.setRealName(text);
                        baseAdapter1.notifyDataSetChanged();
                    } else if (updateStr.equals(REMARK)) {
                        account.setRemark(text);
                        baseAdapter2.notifyDataSetChanged();
                    }
                    // Saves the whole shared account object, not just the edited field, after the
                    // in-memory field and its list have been updated.
                    accountDaoAdapter.modifyAccount(account);
                }
            });

            modifyAccountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {

                public void failCallback(Result<Object> result) {
                    ToastUtils.displayTextLong(ProfileActivity.this, "修改失败");

                }
            });
            modifyAccountTask.execute(getLoginedUser(), text, updateStr);
        }
    }

    private void notifyDataSetChanged4baseAdapters() {
        baseAdapter1.notifyDataSetChanged();
        baseAdapter2.notifyDataSetChanged();
        baseAdapter3.notifyDataSetChanged();
    }

    /**
     * While the photo-source overlay is open, back closes it instead of leaving the screen.
     */
    @Override
    public void onBackPress() {
        if (loseFocusBg.getVisibility() == View.VISIBLE) {
            loseFocusBg.setVisibility(View.GONE);
            editPhotoBg.setVisibility(View.GONE);
        } else {
            super.onBackPress();
        }
    }

    /**
     * Redraws the password rows each time the screen returns, including the first resume after
     * onCreate. baseAdapter4 reloads the account when it rebinds, which updates the
     * withdraw-password state.
     */
    @Override
    protected void onResume() {
        baseAdapter3.notifyDataSetChanged();
        baseAdapter4.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending camera Uri. It is read back in onCreate if the activity is recreated
        // while the camera or crop screen is in front.
        outState.putParcelable("captureResultUri", captureResultUri);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in initWidgits.
        ReceiverUtils.unregisterReceiver(this, starLevelModifiedReceiver);
        super.onDestroy();
    }

}
