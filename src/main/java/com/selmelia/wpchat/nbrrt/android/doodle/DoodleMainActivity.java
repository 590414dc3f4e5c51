/*
 * Hosts the image-edit screen: it loads the image at the input path, lets the user rotate, crop,
 * draw lines or add text, and on confirm copies the working file to the output path. Rotation
 * writes the input path directly, while crop, line and text edits go through activities started
 * for a result, and each RESULT_OK return reloads the bitmap from that file through initBitmap.
 * The TYPE extra decides how the title buttons end the screen: returning a result to the caller,
 * or broadcasting both paths and closing ImageActivity. The one bitmap field is shared by all tabs
 * and is recycled on reload and in onDestroy.
 */
package com.selmelia.wpchat.nbrrt.android.doodle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.ImageActivity;
import com.selmelia.wpchat.nbrrt.android.doodle.view.ShowImageView;
import com.selmelia.wpchat.nbrrt.android.model.ActivityManager;
import com.selmelia.wpchat.nbrrt.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.io.File;

public class DoodleMainActivity extends BaseTitleActivity {

    /**
     * Intent extra key for the working image file; rotation and the child editors overwrite this
     * file, and it is what gets displayed.
     */
    public static final String DOODLE_IMAGE_INPUT_PATH = "doodle.image.input.path";

    /**
     * Intent extra key for the file that receives a copy of the working image on confirm; the
     * first tab also copies it back over the input.
     */
    public static final String DOODLE_IMAGE_OUTPUT_PATH = "doodle.image.output.path";

    public static final String TYPE = "type";

    /**
     * Values for the TYPE extra; ASK and the two chat types get title-button handlers in
     * initTitleLayout, while ASK_SECOND matches no case there.
     */
    public static final int ASK = 1;

    public static final int DY_CHAT = 2;

    public static final int CHAT = 3;

    public static final int ASK_SECOND = 4;

    @InjectView(R.id.image)
    private ShowImageView image;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.tab0Layout)
    private RelativeLayout tab0Layout;

    @InjectView(R.id.tab1Layout)
    private RelativeLayout tab1Layout;

    @InjectView(R.id.tab2Layout)
    private RelativeLayout tab2Layout;

    @InjectView(R.id.tab3Layout)
    private RelativeLayout tab3Layout;

    @InjectView(R.id.tab4Layout)
    private RelativeLayout tab4Layout;

    /**
     * Current decode of the input file, replaced on each reload and each rotation.
     */
    private Bitmap bitmap;

    private String doodleImageInputPath;

    private String doodleImageOutputPath;

    private int type;

    /**
     * Request codes for child activities; they share numbers with the TYPE values but are only
     * compared against requestCode in onActivityResult.
     */
    private static final int REQUEST_DOODLE_LINE = 1;

    private static final int REQUEST_DOODLE_TEXT = 2;

    private static final int REQUEST_CUT_OUT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doodle_main);
        doodleImageInputPath = getIntent().getStringExtra(DOODLE_IMAGE_INPUT_PATH);
        doodleImageOutputPath = getIntent().getStringExtra(DOODLE_IMAGE_OUTPUT_PATH);
        // A missing TYPE extra falls back to ASK.
        type = getIntent().getIntExtra(TYPE, ASK);
        File file = new File(doodleImageInputPath);
        if (!file.exists()) {
            finish();
        }
        // Order matters: the handlers read the paths set above, and initBitmap must fill the
        // bitmap field before a rotate click uses it.
        initTitleLayout();
        initBitmap();
        initTab();
    }

    private void initTitleLayout() {
        // Only the right and return buttons change per type; any type outside the listed cases
        // leaves them without listeners.
        switch (type) {
            case ASK:
                rightBtn.setText("确定");
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The copy comes before setResult so the caller finds the output file
                            // filled when it gets RESULT_OK; if the copy throws, the screen stays
                            // open and only logs.
                            FileUtils.copyFile(new File(doodleImageInputPath), new File(doodleImageOutputPath));
                            setResult(RESULT_OK, getIntent());
                            finish();
                        } catch (Exception e) {
                            LogUtils.error("", e);
                        }

                    }
                });
                returnBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DoodleMainActivity.this);
                        builder.setCancelable(true);
                        builder.setTitle("提示");
                        builder.setMessage("返回后你的当前操作将不被保存，确定你要返回？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The discard path also reports RESULT_OK with the incoming
                                    // intent but copies nothing to the output path.
                                    setResult(RESULT_OK, getIntent());
                                } catch (Exception e) {
                                    LogUtils.error("", e);
                                }
                                finish();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });
                break;
            case DY_CHAT:
            case CHAT:
                rightBtn.setText("发送");
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Chat types pass the result on by broadcast instead of setResult:
                            // receivers of the doodle.image action get both paths, and
                            // ImageActivity is closed through ActivityManager.
                            FileUtils.copyFile(new File(doodleImageInputPath), new File(doodleImageOutputPath));
                            finish();
                            Intent intent = new Intent("doodle.image");
                            intent.putExtra(DOODLE_IMAGE_OUTPUT_PATH, doodleImageOutputPath);
                            intent.putExtra(DOODLE_IMAGE_INPUT_PATH, doodleImageInputPath);
                            ActivityManager.finishActivity(ImageActivity.class);
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            LogUtils.error("", e);
                        }

                    }
                });
                returnBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chat types close without the confirmation dialog that ASK shows.
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void initBitmap() {
        try {
            // try re-create bitmap
            if (this.bitmap != null) {
                // Recycling the old bitmap before decoding again avoids holding two large bitmaps
                // at once.
                this.bitmap.recycle();
                this.bitmap = null;
            }
            // Bounds of 1000 by 1000 let the decoder helper sample a large photo down before it is
            // shown.
            this.bitmap = BitmapDecoderUtils.decodeSampledBitmapFromFile(doodleImageInputPath, 1000, 1000);
        } catch (OutOfMemoryError e) {
            // On running out of memory the screen closes; the field is still null here, so the
            // view is then given null.
            finish();
        }
        image.setImageBitmap(this.bitmap);
    }

    /**
     * 初始化tab
     */
    private void initTab() {
        // Reverts all edits by overwriting the working input file with the output-path file and
        // reloading, so the screen shows whatever the output path held.
        tab0Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 撤销到初始图片地址
                    FileUtils.copyFile(new File(doodleImageOutputPath), new File(doodleImageInputPath));
                    // 重新设置bitmap
                    initBitmap();
                } catch (Exception e) {
                    LogUtils.error("", e);
                }
            }
        });
        // 旋转图片
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // postRotate(90) turns the image a quarter clockwise and swaps its sides: an 800
                // by 600 bitmap becomes 600 by 800.
                matrix.postRotate(90);
                DoodleMainActivity.this.bitmap = Bitmap.createBitmap(DoodleMainActivity.this.bitmap, 0, 0, DoodleMainActivity.this.bitmap
                        .getWidth(), DoodleMainActivity.this.bitmap.getHeight(), matrix, true);
                DoodleMainActivity.this.image.setImageBitmap(DoodleMainActivity.this.bitmap);
                // Saving back to the input path keeps the file in step with the screen, so a later
                // crop, line or text edit and the confirm copy start from the rotated image.
                FileUtils.saveToSDCard(doodleImageInputPath, DoodleMainActivity.this.bitmap);
            }
        });

        // 剪切图片
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop reads and writes the same input path, and its result comes back under
                // REQUEST_CUT_OUT.
                ImageUtils.getCutImage(DoodleMainActivity.this, Uri.fromFile(new File(doodleImageInputPath)), REQUEST_CUT_OUT,
                        doodleImageInputPath);
            }
        });

        // 打开线条编辑
        tab3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DoodleMainActivity.this, DoodleLineActivity.class);
                intent.putExtra(DOODLE_IMAGE_INPUT_PATH, doodleImageInputPath);
                // The child activity writes its edit over the input path; the reload happens in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_DOODLE_LINE);
            }
        });

        // 打开文字编辑
        tab4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DoodleMainActivity.this, DoodleTextActivity.class);
                intent.putExtra(DOODLE_IMAGE_INPUT_PATH, doodleImageInputPath);
                startActivityForResult(intent, REQUEST_DOODLE_TEXT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads; any other result leaves the shown bitmap untouched, and all
        // three request codes reload the same file.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DOODLE_LINE:
                    // 重新设置bitmap
                    initBitmap();
                    break;
                case REQUEST_DOODLE_TEXT:
                    // 重新设置bitmap
                    initBitmap();

                    break;
                case REQUEST_CUT_OUT:
                    initBitmap();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the last bitmap when the screen goes away.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
