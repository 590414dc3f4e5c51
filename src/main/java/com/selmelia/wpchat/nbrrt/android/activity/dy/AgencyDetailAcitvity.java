/*
 * Shows one Agency received in the launching intent under CONTENT and lets the user pick it as the
 * target of a question. onCreate reads the agency before initWidgits fills the views and wires the
 * submit button. A successful submit stores the agency id in the static
 * FrameActivity.questionToAgencyId and closes with RESULT_OK, so the caller reads the choice from
 * that field rather than from an intent.
 */
package com.selmelia.wpchat.nbrrt.android.activity.dy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Agency;
import com.selmelia.wpchat.nbrrt.android.util.AnBitmapUtilsFace;

public class AgencyDetailAcitvity extends BaseTitleActivity{
	
	/**
	 * Intent extra key under which the caller must put a Serializable Agency.
	 */
	public static final String CONTENT = "content";
	
	@InjectView(R.id.image)
	private ImageView image;
	
	@InjectView(R.id.agencyNameText)
	private TextView agencyName;
	
	@InjectView(R.id.answerNum)
	private TextView answerNum;
	
	@InjectView(R.id.teacherNum)
	private TextView teacherNum;
	
	@InjectView(R.id.info)
	private TextView info;
	
	@InjectView(R.id.submitBtn)
	private Button submitBtn;

	
	private Agency agency;
	
	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("名优教师详情", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.agency_detail);

		// Must run before initWidgits, which dereferences agency on every line; a launch without
		// this extra leaves it null.
		agency = (Agency) getIntent().getSerializableExtra(CONTENT);
		
		initWidgits();
	}
	
	private void initWidgits() {
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_myjs);
		AnBitmapUtilsFace.display(image, agency.getPictureUrl(), bmp, bmp, false);
		agencyName.setText(agency.getName());
		answerNum.setText(String.valueOf(agency.getAnswerNum()));
		teacherNum.setText(String.valueOf(agency.getTeacherNum()));
		info.setText(agency.getDescription());
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value -100 is exempt from the count check, and any other value of 0 or below
				// blocks the pick; for example 0 shows the toast, while -100 or 3 both go through.
				if (agency.getOrderFeeService().getRestQaNum() != -100 && agency.getOrderFeeService().getRestQaNum() <= 0) {
					ToastUtils.displayTextShort(AgencyDetailAcitvity.this, "可提问数量不足");
				} else {
					// Static field set before finishing, so it is already in place when the caller
					// sees RESULT_OK.
					FrameActivity.questionToAgencyId = agency.getId();
					AgencyDetailAcitvity.this.setResult(Activity.RESULT_OK);
					AgencyDetailAcitvity.this.finish();
				}
			}
		});
		
	}
	
}
