/*
 * Lets the user draw lines over an image loaded from the "doodle.image.input.path" extra, using a
 * DoodleLineView placed in doodleLayout. Six colour swatches and six stroke-width previews each
 * call initPaint with the chosen value plus the other current setting. penColorPosition and
 * penSizePosition record which entry is active and which view carries the selection background.
 * The pen button toggles drawing and shows or hides the pen panel, and two more controls call undo
 * and redo on the view. The confirm button makes the view write itself over the input file,
 * returns RESULT_OK and finishes.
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
import com.selmelia.wpchat.nbrrt.android.doodle.view.DoodleLineView;
import com.selmelia.wpchat.nbrrt.android.doodle.view.PointView;
import com.selmelia.wpchat.nbrrt.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.nbrrt.android.util.DialogUtils;

/**
 * 涂鸦图片划线
 */
public class DoodleLineActivity extends BaseTitleActivity {
    /**
     * Bound to layout views by id through the InjectView annotation.
     */
    @InjectView(R.id.selectPenColor)
    private Button selectPenColor;
    @InjectView(R.id.selectPenSize)
    private Button selectPenSize;
    @InjectView(R.id.penColorOperate)
    private LinearLayout penColorOperate;
    @InjectView(R.id.penSizeOperate)
    private LinearLayout penSizeOperate;

    @InjectView(R.id.penBtn)
    private ImageView penBtn;
    @InjectView(R.id.penOperate)
    private RelativeLayout penOperate;
    @InjectView(R.id.doodleLayout)
    private RelativeLayout doodleLayout;
    @InjectView(R.id.resetLayout)
    private RelativeLayout resetLayout;
    @InjectView(R.id.penBack)
    private ImageView penBack;
    private DoodleLineView doodleLineView;

    /**
     * Parallel arrays indexed 0 to 5: colorLayouts[i] is the swatch for penColors[i], and
     * penColorPosition is the selected index, starting at 0.
     */
    private RelativeLayout[] colorLayouts = new RelativeLayout[6];
    private int[] penColors = new int[6];
    private int penColorPosition = 0;

    /**
     * pointViews[i] previews and selects penSizes[i]. Widths run from 14 down to 4, so the default
     * index 4 gives a 6-pixel stroke.
     */
    private PointView[] pointViews = new PointView[6];
    private int[] penSizes = { 14, 12, 10, 8, 6, 4 };
    private int penSizePosition = 4;

    private String doodleImageInputPath;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("涂鸦图片", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.returnAlert(DoodleLineActivity.this);
            }
        }, "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Overwrites the input file with the drawn view, so the caller reads the edited
                // image from the path it supplied.
                doodleLineView.cutViewToFile(doodleImageInputPath);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doodle_line);
        
        doodleImageInputPath = getIntent().getStringExtra("doodle.image.input.path");
        
        doodleLineView = new DoodleLineView(this);
        
        try {
            // Decodes a copy bounded by 1000 x 1000; running out of memory calls finish.
            doodleLineView.initBgPicBitmap(BitmapDecoderUtils.decodeSampledBitmapFromFile(doodleImageInputPath, 1000, 1000));
        } catch (OutOfMemoryError e) {
            finish();
        }
        doodleLayout.addView(doodleLineView);
        initWidgits();
        initPenColor();
        initPenSize();
        // Must run after initPenColor and initPenSize, which fill penColors and look up the views
        // marked here; starts with colour 0 and width 6.
        doodleLineView.initPaint(penColors[penColorPosition], penSizes[penSizePosition]);
        colorLayouts[penColorPosition].setBackgroundResource(R.drawable.icon_imgedit_graffiti_sel);
        pointViews[penSizePosition].setBackgroundResource(R.drawable.icon_imgedit_graffiti_sel);
    }

    private void initPenSize() {
        // The colour-tab button's listener is registered here; it hides the size row and shows the
        // colour row.
        selectPenColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                penSizeOperate.setVisibility(View.GONE);
                penColorOperate.setVisibility(View.VISIBLE);
            }
        });
        pointViews[0] = (PointView) findViewById(R.id.penSize1);
        pointViews[1] = (PointView) findViewById(R.id.penSize2);
        pointViews[2] = (PointView) findViewById(R.id.penSize3);
        pointViews[3] = (PointView) findViewById(R.id.penSize4);
        pointViews[4] = (PointView) findViewById(R.id.penSize5);
        pointViews[5] = (PointView) findViewById(R.id.penSize6);
        for (int i = 0; i < 6; i++) {
            final int tempI = i;
            // Each preview is told its own width, so the six previews match penSizes.
            pointViews[i].setStrokeWidth(penSizes[i]);
            pointViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doodleLineView.initPaint(penColors[penColorPosition], penSizes[tempI]);
                    // The old mark is cleared before the new one is set, so re-selecting the
                    // current size keeps its mark. There is no same-index check, so that click
                    // re-applies the same paint.
                    pointViews[penSizePosition].setBackgroundDrawable(null);
                    pointViews[tempI].setBackgroundResource(R.drawable.icon_imgedit_graffiti_sel);
                    penSizePosition = tempI;
                }
            });
        }
    }

    private void initPenColor() {
        // The size-tab button's listener is registered here; it shows the size row and hides the
        // colour row.
        selectPenSize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                penSizeOperate.setVisibility(View.VISIBLE);
                penColorOperate.setVisibility(View.GONE);
            }
        });
        colorLayouts[0] = (RelativeLayout) findViewById(R.id.color1Layout);
        colorLayouts[1] = (RelativeLayout) findViewById(R.id.color2Layout);
        colorLayouts[2] = (RelativeLayout) findViewById(R.id.color3Layout);
        colorLayouts[3] = (RelativeLayout) findViewById(R.id.color4Layout);
        colorLayouts[4] = (RelativeLayout) findViewById(R.id.color5Layout);
        colorLayouts[5] = (RelativeLayout) findViewById(R.id.color6Layout);
        // Swatch colours are read from colour resources, in the same order as colorLayouts.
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
                    // Clicking the colour that is already selected does nothing.
                    if (tempI != penColorPosition) {
                        doodleLineView.initPaint(penColors[tempI], penSizes[penSizePosition]);
                        colorLayouts[penColorPosition].setBackgroundDrawable(null);
                        colorLayouts[tempI].setBackgroundResource(R.drawable.icon_imgedit_graffiti_sel);
                        penColorPosition = tempI;
                    }
                }
            });
        }
    }

    private void initWidgits() {
        penBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles drawing. The pen panel is visible only while drawing is on, and the
                // button icon shows the state.
                if (doodleLineView.isDraw()) {
                    penBtn.setImageResource(R.drawable.tabbtn5_imgedit_normal);
                    doodleLineView.setDraw(false);
                    penOperate.setVisibility(View.GONE);
                } else {
                    penBtn.setImageResource(R.drawable.tabbtn5_imgedit_sel);
                    doodleLineView.setDraw(true);
                    penOperate.setVisibility(View.VISIBLE);
                }
            }
        });
        resetLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reset control calls redo and the back control calls undo on the drawing
                // view.
                doodleLineView.redo();
            }
        });
        penBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doodleLineView.undo();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps held by the drawing view once the activity is destroyed.
        doodleLineView.recycleBitmap();
    }

}
