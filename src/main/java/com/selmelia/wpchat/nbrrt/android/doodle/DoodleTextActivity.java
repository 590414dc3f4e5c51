/*
 * Screen for placing text on the working image: a DoodleTextView drawn over the decoded input
 * file, with one panel of six text colors and one of six sizes, undo and redo, and a pen button
 * that turns text editing on and off. The chosen color and size are kept as indexes into parallel
 * arrays, and each choice is pushed into the view and applied to the focused text. Confirming
 * renders the view into the input path and returns RESULT_OK, which makes DoodleMainActivity
 * reload that file.
 */
package com.selmelia.wpchat.nbrrt.android.doodle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.doodle.view.DoodleTextView;
import com.selmelia.wpchat.nbrrt.android.doodle.view.PointView;
import com.selmelia.wpchat.nbrrt.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.nbrrt.android.util.DialogUtils;

/**
 * 图片涂鸦文字编辑
 * 
 */

public class DoodleTextActivity extends BaseTitleActivity {

    @InjectView(R.id.resetLayout)
    private RelativeLayout resetLayout;

    @InjectView(R.id.penBack)
    private ImageView penBack;

    @InjectView(R.id.penBtn)
    private ImageView penBtn;

    @InjectView(R.id.selectPenColor)
    private Button selectPenColor;

    @InjectView(R.id.selectPenSize)
    private Button selectPenSize;

    @InjectView(R.id.doodleLayout)
    private RelativeLayout doodleLayout;

    @InjectView(R.id.penOperate)
    private RelativeLayout penOperate;

    @InjectView(R.id.penSizeOperate)
    private LinearLayout penSizeOperate;

    @InjectView(R.id.penColorOperate)
    private LinearLayout penColorOperate;

    private DoodleTextView doodleTextView;

    /**
     * Six color cells and their colors, matched by index and filled in initPenColor.
     */
    private RelativeLayout[] colorLayouts = new RelativeLayout[6];

    private int[] penColors = new int[6];

    private int penColorPosition = 0;

    /**
     * Size dots matched by index with penSizes; the same numbers serve as the dot stroke width and
     * as the text size in sp.
     */
    private PointView[] pointViews = new PointView[6];

    private int[] penSizes = { 17, 15, 13, 11, 9, 7 };

    /**
     * Starts at index 2, which gives a 13 sp text size.
     */
    private int penSizePosition = 2;

    private String doodleImageInputPath;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("添加文字", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is left to the shared return dialog; nothing is written to the file
                // on this path.
                DialogUtils.returnAlert(DoodleTextActivity.this);
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the view contents over the input file before reporting success, so the
                // caller's reload picks up the text.
                doodleTextView.cutViewToFile(doodleImageInputPath);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doodle_text);
        doodleImageInputPath = getIntent().getStringExtra(DoodleMainActivity.DOODLE_IMAGE_INPUT_PATH);
        // The view is built in code rather than inflated, and gets its background before being
        // added to doodleLayout.
        doodleTextView = new DoodleTextView(this);
        try {
            // Same 1000 by 1000 bounded decode as the main screen; running out of memory closes
            // this screen.
            doodleTextView.initBgImageView(BitmapDecoderUtils.decodeSampledBitmapFromFile(doodleImageInputPath,
                    1000, 1000));
        } catch (OutOfMemoryError e) {
            finish();
        }
        doodleLayout.addView(doodleTextView);
        // These three calls must come before the lines below, which index colorLayouts and
        // pointViews that are only filled here.
        initWidgits();
        initPenColor();
        initPenSize();
        // 默认选择第一个色彩
        colorLayouts[penColorPosition].setBackgroundResource(R.drawable.icon_imgedit_graffiti_sel);
        // 默认选择画笔大小
        pointViews[penSizePosition].setBackgroundResource(R.drawable.icon_imgedit_graffiti_sel);
        // 设置初始字的大小
        doodleTextView.setTextSizeSp(penSizes[penSizePosition]);
        // 设置初始字体颜色
        doodleTextView.setTextColor(penColors[penColorPosition]);
    }

    /**
     * Besides the size dots, this wires the switch to the color panel; initPenColor wires the
     * opposite switch, so only one panel is visible at a time.
     */
    private void initPenSize() {
        // 切换到画笔色彩操作
        selectPenColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                penSizeOperate.setVisibility(View.GONE);
                penColorOperate.setVisibility(View.VISIBLE);
            }
        });
        // 画笔粗细以及画笔大小监听
        pointViews[0] = (PointView) this.findViewById(R.id.penSize1);
        pointViews[1] = (PointView) this.findViewById(R.id.penSize2);
        pointViews[2] = (PointView) this.findViewById(R.id.penSize3);
        pointViews[3] = (PointView) this.findViewById(R.id.penSize4);
        pointViews[4] = (PointView) this.findViewById(R.id.penSize5);
        pointViews[5] = (PointView) this.findViewById(R.id.penSize6);
        // The fixed count of six matches the length of both arrays.
        for (int i = 0; i < 6; i++) {
            // Copied to a final local so each listener keeps its own index.
            final int tempI = i;
            pointViews[i].setStrokeWidth(penSizes[i]);
            pointViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doodleTextView.setTextSizeSp(penSizes[tempI]);
                    // Clearing the old highlight before setting the new one matters when the
                    // selected dot is clicked again; in the other order that dot would end up with
                    // no highlight.
                    pointViews[penSizePosition].setBackgroundDrawable(null);
                    pointViews[tempI].setBackgroundResource(R.drawable.icon_imgedit_graffiti_sel);
                    penSizePosition = tempI;
                    // Applies the new size, with the current color, to the text that has focus and
                    // not only to text added later.
                    doodleTextView.changeOnfocusTextColorAndSize();
                }
            });
        }
    }

    /**
     * 画笔颜色初始化
     */
    private void initPenColor() {
        // 切换到画笔粗细操作
        selectPenSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                penSizeOperate.setVisibility(View.VISIBLE);
                penColorOperate.setVisibility(View.GONE);
            }
        });

        // 色彩
        colorLayouts[0] = (RelativeLayout) this.findViewById(R.id.color1Layout);
        colorLayouts[1] = (RelativeLayout) this.findViewById(R.id.color2Layout);
        colorLayouts[2] = (RelativeLayout) this.findViewById(R.id.color3Layout);
        colorLayouts[3] = (RelativeLayout) this.findViewById(R.id.color4Layout);
        colorLayouts[4] = (RelativeLayout) this.findViewById(R.id.color5Layout);
        colorLayouts[5] = (RelativeLayout) this.findViewById(R.id.color6Layout);

        // 色彩颜色
        penColors[0] = getResources().getColor(R.color.doodle_pen_color_ys1);
        penColors[1] = getResources().getColor(R.color.doodle_pen_color_ys2);
        penColors[2] = getResources().getColor(R.color.doodle_pen_color_ys3);
        penColors[3] = getResources().getColor(R.color.doodle_pen_color_ys4);
        penColors[4] = getResources().getColor(R.color.doodle_pen_color_ys5);
        penColors[5] = getResources().getColor(R.color.doodle_pen_color_ys6);

        for (int i = 0; i < 6; i++) {
            final int tempI = i;
            colorLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-clicking the selected color does nothing, unlike the size dots, which
                    // always re-apply.
                    if (tempI != penColorPosition) {
                        doodleTextView.setTextColor(penColors[tempI]);
                        colorLayouts[penColorPosition].setBackgroundDrawable(null);
                        colorLayouts[tempI].setBackgroundResource(R.drawable.icon_imgedit_graffiti_sel);
                        penColorPosition = tempI;
                        doodleTextView.changeOnfocusTextColorAndSize();
                    }
                }
            });
        }
    }

    /**
     * 初始化小部件
     */
    private void initWidgits() {
        penBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One flag in the view drives the toggle; the button icon and the operation panel
                // follow it.
                if (doodleTextView.isEdit()) {
                    penBtn.setImageResource(R.drawable.tabbtn6_imgedit_normal);
                    doodleTextView.setEdit(false);
                    penOperate.setVisibility(View.GONE);
                } else {
                    penBtn.setImageResource(R.drawable.tabbtn6_imgedit_sel);
                    doodleTextView.setEdit(true);
                    penOperate.setVisibility(View.VISIBLE);
                }
            }
        });
        // 重做
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doodleTextView.redo();
            }
        });
        // 撤销
        penBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doodleTextView.undo();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the background bitmap the view was given in onCreate.
        doodleTextView.recycleBgBitmap();
    }
}
