/*
 * Full-screen picture viewer: onCreate reads PARAM_SHOW_TYPE from the launching intent and hands
 * off to one loader, which fills the image view from a resource id, a local file, a URL, a cached
 * avatar or a chat message picture. For a message picture that is not on disk and is not outgoing,
 * a worker thread downloads it through MsgClient and posts progress and the result back through
 * handler; onDestroy interrupts that thread. A tap closes the screen. A long press opens
 * ImageProcessDialog, whose save action writes the picture into Constants.DOWNLOAD_IMAGE_PATH for
 * the dy message, profile and question types.
 */
package com.selmelia.wpchat.nbrrt.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.nbrrt.android.entity.MsgDetail;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.AnBitmapUtilsFace;
import com.selmelia.wpchat.nbrrt.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.nbrrt.android.util.BitmapUtils;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.view.ImageProcessDialog;
import com.selmelia.wpchat.nbrrt.android.view.SuperImageViewH4;
import com.selmelia.wpchat.nbrrt.android.view.listener.OnProgressListener;

import java.io.File;

import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyImageMessage;

/**
 * 图片展示类
 */
public class ImageActivity extends BaseActivity {
    /**
     * 展示的图片id
     */
    public static final String PARAM_PIC_RESID      = "param.pic.resid";

    /**
     * 展示图片的url
     */
    public static final String PARAM_PIC_URL        = "param.pic.url";

    /**
     * 消息的id
     */
    public static final String PARAM_MSG_ID         = "param.msg.id";

    /**
     * 显示的方式
     */
    public static final String PARAM_SHOW_TYPE      = "param.show.type";

    /**
     * Int extra read by loadWxPic and converted with ToType.valueOf; when absent, 0 is used.
     */
    public static final String PARAM_TO_TYPE        = "param.toType";

    /**
     * 内存中的图片路径名称
     */
    public static final String PARAM_PIC_FILENAME   = "param.pic.filename";

    /**
     * Values of PARAM_SHOW_TYPE; onCreate maps each one to a loader, and only 2, 3 and 5 have a
     * case in the dialog's save action.
     */
    public static final int    PARAM_SHOW_TYPE_BY_RESID      = 1;

    public static final int    PARAM_SHOW_TYPE_BY_DYMSGPIC   = 2;

    public static final int    PARAM_SHOW_TYPE_BY_PROFILEPIC = 3;

    public static final int    PARAM_SHOW_TYPE_BY_WXMSGPIC   = 4;

    public static final int    PARAM_SHOW_TYPE_BY_QUESTION_URL = 5;

    public static final int    PARAM_SHOW_PIC_BY_URL         = 6;

    public static final int    PARAM_SHOW_PIC_BY_LOCALPATH   = 7;

    /**
     * Avatar URL for the profile type; both loadProfilePic and the save action swap "_small.jpg"
     * for ".jpg" to reach the large image.
     */
    public static final String PARAM_PROFILEPIC_URL  = "param.profilepic.url";

    /**
     * Read only by the save action, as the file name for a saved profile picture, e.g. account
     * "abc" gives DOWNLOAD_IMAGE_PATH + "abc.jpg".
     */
    public static final String ACCOUNT_ID            = "account.id";

    /**
     * 提问id地址
     */
    public static final String QUESTION_ID           = "question.id";
    
    /**
     * URL for the question type, used both to display the image and as the cache key when saving
     * it.
     */
    public static final String PARAM_QUESTION_URL    = "question.url";

    @InjectView(R.id.image)
    private SuperImageViewH4   image;

    /**
     * Download thread started by loadDyPic or loadWxPic; it stays null when no download was
     * needed, which is why onDestroy checks for null.
     */
    private Thread             imageGetThread;

    @InjectView(R.id.progressBar)
    private ProgressBar        progressBar;

    @InjectView(R.id.progressTextView)
    private TextView           progressTextView;

    /**
     * Used only by loadWxPic to look up the MsgDetail for the message id.
     */
    private MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();

    /**
     * Built while the activity is constructed on the main thread, so runnables posted from the
     * download thread run on the main thread and may touch views.
     */
    private final Handler      handler              = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks layout image_l4 for API level 4 and below, image_h4 otherwise.
        if (4 >= Build.VERSION.SDK_INT) {
            setContentView(R.layout.image_l4);
        } else {
            setContentView(R.layout.image_h4);
        }

        Intent it = getIntent();
        // A missing extra yields -1, as does any unknown value, and both fall to default: nothing
        // is loaded, but the tap, long-press and dialog are still set up.
        int type = it.getIntExtra(PARAM_SHOW_TYPE, -1);
        switch (type) {
        case PARAM_SHOW_TYPE_BY_RESID:
            loadResidPic();
            break;
        case PARAM_SHOW_TYPE_BY_DYMSGPIC:
            loadDyPic();
            break;
        case PARAM_SHOW_TYPE_BY_WXMSGPIC:
            loadWxPic();
            break;
        case PARAM_SHOW_TYPE_BY_PROFILEPIC:
            loadProfilePic();
            break;
            
        case PARAM_SHOW_TYPE_BY_QUESTION_URL:
            loadQuestionIdPic();
            break;
            
        case PARAM_SHOW_PIC_BY_URL:
            loadUrlPic();
            break;

        case PARAM_SHOW_PIC_BY_LOCALPATH:
            loadLocalPic();
            break;

        default:
            break;
        }
        
        // Built once and reused on every long press; its save action reads the show type again
        // from the intent.
        final ImageProcessDialog  saveImageToSDCardDialog = new ImageProcessDialog(this, R.style.dialog);
        saveImageToSDCardDialog.setSaveToLocalListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveImageToSDCardDialog.dismiss();
                int type = getIntent().getIntExtra(ImageActivity.PARAM_SHOW_TYPE, -1);
                switch (type) {

                case PARAM_SHOW_TYPE_BY_DYMSGPIC:
                    // Copies the file FileUtils resolves for the message id, e.g. msgId "42" is
                    // saved as DOWNLOAD_IMAGE_PATH + "42.jpg". An empty path skips saving, and a
                    // failed copy is only logged, so no toast appears.
                    String msgId = getIntent().getStringExtra(ImageActivity.PARAM_MSG_ID);
                    String fileName = FileUtils.getChatSmallOrBigPicPath(msgId);
                    if (!Validators.isEmpty(fileName)) {
                        // The parent and target directories are created first so the copy
                        // destination exists.
                        FileUtils.initParentDir(Constants.DOWNLOAD_IMAGE_PATH);
                        FileUtils.createDir(new File(Constants.DOWNLOAD_IMAGE_PATH));
                        try {
                            FileUtils.copyFile(new File(fileName), new File(Constants.DOWNLOAD_IMAGE_PATH + msgId + ".jpg"));
                            ToastUtils.displayTextShort(ImageActivity.this, "文件已保存到" + Constants.DOWNLOAD_IMAGE_PATH);
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                    }
                    break;

                case PARAM_SHOW_TYPE_BY_PROFILEPIC:
                    String accountId = getIntent().getStringExtra(ACCOUNT_ID);
                    String picUrl = getIntent().getStringExtra(ImageActivity.PARAM_PROFILEPIC_URL);
                    // Looks up the large version that loadProfilePic displays, e.g.
                    // ".../a_small.jpg" becomes ".../a.jpg". A missing URL or a cache miss saves
                    // nothing and shows no toast.
                    Bitmap bitmap   = picUrl == null ? null : AnBitmapUtilsFace.getBitmapFromCache(picUrl.replace("_small.jpg", ".jpg"));
                    if (bitmap == null) {
                        break;
                    }
                    FileUtils.initParentDir(Constants.DOWNLOAD_IMAGE_PATH);
                    FileUtils.createDir(new File(Constants.DOWNLOAD_IMAGE_PATH));
                    BitmapUtils.saveBitmap2FileName(bitmap, Constants.DOWNLOAD_IMAGE_PATH + accountId + ".jpg");
                    ToastUtils.displayTextShort(ImageActivity.this, "文件已保存到" + Constants.DOWNLOAD_IMAGE_PATH);
                    break;
                case PARAM_SHOW_TYPE_BY_QUESTION_URL:
                    String questionId = getIntent().getStringExtra(QUESTION_ID);

                    String picsUrl = getIntent().getStringExtra(ImageActivity.PARAM_QUESTION_URL);
                    // Reads the bitmap cache under the same URL that loadQuestionIdPic displays; a
                    // cache miss saves nothing.
                    Bitmap bm = AnBitmapUtilsFace.getBitmapFromCache(picsUrl);
                    if (bm == null) {
                        break;
                    }
                    FileUtils.initParentDir(Constants.DOWNLOAD_IMAGE_PATH);
                    FileUtils.createDir(new File(Constants.DOWNLOAD_IMAGE_PATH));
                    BitmapUtils.saveBitmap2FileName(bm, Constants.DOWNLOAD_IMAGE_PATH + questionId + ".jpg");
                    ToastUtils.displayTextShort(ImageActivity.this, "文件已保存到" + Constants.DOWNLOAD_IMAGE_PATH);
                    break;

                // The resource, wx message, URL and local-path types land here, so saving does
                // nothing for them.
                default:
                    break;
                }
            }
        });
        // A single tap anywhere on the picture closes the viewer.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageActivity.this.finish();
            }
        });
        image.setLongClickTime(750);
        image.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                saveImageToSDCardDialog.show();
                return false;
            }
        });
    }

    /**
     * Shows a file path passed in the intent, decoded through BitmapDecoderUtils with requested
     * bounds of 900 by 900 rather than at full size.
     */
    private void loadLocalPic() {
        String fileName = getIntent().getStringExtra(ImageActivity.PARAM_PIC_FILENAME);
        Bitmap bitmap = BitmapDecoderUtils.decodeSampledBitmapFromFile(fileName, 900, 900);
        image.setImageBitmap(bitmap);
    }

    /**
     * Delegates fetching and display of PARAM_PIC_URL to BitmapUtils.loadImg4Url.
     */
    private void loadUrlPic() {
        String picUrl = getIntent().getStringExtra(ImageActivity.PARAM_PIC_URL);
        BitmapUtils.loadImg4Url(this, image, picUrl);
    }
    
    private void loadQuestionIdPic() {
        String picUrl = getIntent().getStringExtra(ImageActivity.PARAM_QUESTION_URL);
        BitmapUtils.loadImg4QuestionUrl(this, image, picUrl, true);
    }

    private void loadResidPic() {
        int resId = getIntent().getIntExtra(ImageActivity.PARAM_PIC_RESID, -1);
        // -1 is the default when the extra is absent; in that case no resource is set on the view.
        if (-1 != resId) {
            image.setImageResource(resId);
        }
    }

    private void loadProfilePic() {
        final String imageUrl = getIntent().getStringExtra(ImageActivity.PARAM_PROFILEPIC_URL);

        // An empty URL shows the bundled default avatar and loads nothing.
        if (Validators.isEmpty(imageUrl)) {
            image.setImageResource(R.drawable.default_avatar_shadow);
        } else {
            // The cached bitmap for the given URL, or the decoded default avatar on a miss, is
            // passed to display as both bitmap arguments, while the URL handed over is the large
            // one.
            Bitmap bitmap = AnBitmapUtilsFace.getBitmapFromCache(imageUrl);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_shadow);
            }

            String bigUrl = imageUrl.replace("_small.jpg", ".jpg");
            AnBitmapUtilsFace.display(image, bigUrl, bitmap, bitmap, false);
        }
    }

    private void loadDyPic() {
        final String msgId = getIntent().getStringExtra(ImageActivity.PARAM_MSG_ID);

        MsgDetailDyDao msgDetailDyDao = new MsgDetailDyDao();
        MsgDetailDy msgDetailDy = msgDetailDyDao.getMsgDetailDyById(msgId);
        // Existence is checked from the message content. A download starts only when that file is
        // missing and the message is incoming (isOut false), so outgoing pictures are never
        // fetched.
        boolean isDrawableExists = FileUtils.isDrawableExists(msgDetailDy.getContent());
        image.setImageDrawable(FileUtils.getDrawable(msgDetailDy.getContent()));

        if (!isDrawableExists && !msgDetailDy.isOut()) {
            progressBar.setVisibility(View.VISIBLE);
            progressTextView.setText("0%");

            imageGetThread = new Thread() {

                @Override
                public void run() {
                    // Blocks this worker thread and returns whether the download succeeded.
                    // Progress callbacks arrive off the main thread, so each value is posted to
                    // handler before touching progressTextView, e.g. total 37 shows "37%".
                    boolean result = MsgClient.getInstance().sendImageGetMessage(null, new WpdyImageMessage(msgId), new OnProgressListener() {

                        @Override
                        public void onProgressChanged(final int total) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressTextView.setText(total + "%");
                                }
                            });
                        }
                    });

                    // Checked only after the call returns. If onDestroy interrupted the thread,
                    // the progress widgets are cleared, with no toast and no image update.
                    if (Thread.currentThread().isInterrupted()) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                    } else if (!result) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");

                                ToastUtils.displayTextShort(ImageActivity.this, "下载图片失败，请稍后重试");
                            }
                        });
                    } else {
                        // On success the drawable is loaded by msgId, not by the message content
                        // used above. It is built on the worker thread and then applied on the
                        // main thread while the progress is hidden.
                        final Drawable drawable = FileUtils.getDrawable(msgId);

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                image.setImageDrawable(drawable);
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                    }
                }
            };

            imageGetThread.start();
        }
    }

    /**
     * Same flow as loadDyPic, but the message comes from msgDetailDaoAdapter and the request is an
     * ImageMessage carrying toType with the id.
     */
    private void loadWxPic() {
        final String msgId = getIntent().getStringExtra(ImageActivity.PARAM_MSG_ID);
        final ToType toType = ToType.valueOf(getIntent().getIntExtra(ImageActivity.PARAM_TO_TYPE, 0));

        MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(msgId);
        boolean isDrawableExists = FileUtils.isDrawableExists(msgDetail.getContent());
        image.setImageDrawable(FileUtils.getDrawable(msgDetail.getContent()));

        if (!isDrawableExists && !msgDetail.isOut()) {
            progressBar.setVisibility(View.VISIBLE);
            progressTextView.setText("0%");

            imageGetThread = new Thread() {

                @Override
                public void run() {
                    boolean result = MsgClient.getInstance().sendImageGetMessage(null, new ImageMessage(toType, msgId), new OnProgressListener() {

                        @Override
                        public void onProgressChanged(final int total) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressTextView.setText(total + "%");
                                }
                            });
                        }
                    });

                    // An interrupt from onDestroy only clears the progress widgets; a failure also
                    // shows a retry toast.
                    if (Thread.currentThread().isInterrupted()) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                    } else if (!result) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                                ToastUtils.displayTextShort(ImageActivity.this, "下载图片失败，请稍后重试");
                            }
                        });
                    } else {
                        final Drawable drawable = FileUtils.getDrawable(msgId);

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                image.setImageDrawable(drawable);
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                    }
                }
            };

            imageGetThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        // interrupt() only sets the worker's interrupt flag; the running download is not waited
        // for, and the flag is read once sendImageGetMessage returns.
        if (imageGetThread != null) {
            imageGetThread.interrupt();
        }
        super.onDestroy();
    }
}
