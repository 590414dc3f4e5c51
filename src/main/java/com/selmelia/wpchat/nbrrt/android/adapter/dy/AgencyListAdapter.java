/*
 * Shows a list of agencies, each with a picture from its URL, its name and its description. A
 * bundled icon bitmap is passed twice to AnBitmapUtilsFace.display for the picture. The row's
 * button selects that agency: it checks the remaining question count on the agency's order fee
 * service, stores the agency id in the static FrameActivity.questionToAgencyId, and finishes the
 * hosting activity with RESULT_OK. Tapping elsewhere on the row opens AgencyDetailAcitvity with
 * the whole Agency as a Serializable extra, started for a result with request code 1.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.dy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.dy.AgencyDetailAcitvity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Agency;
import com.selmelia.wpchat.nbrrt.android.util.AnBitmapUtilsFace;

import java.util.List;

/**
 * 代言人列表适配器
 */
public class AgencyListAdapter extends MBaseAdapter {
    /**
     * An Activity is required, not a plain Context, because rows set its result, finish it and
     * start activities for a result from it.
     */
    private Activity activity;
    private List<Agency> agencyList;

    public AgencyListAdapter(Activity activity, List<Agency> agencyList) {
        this.activity = activity;
        this.agencyList = agencyList;
    }

    @Override
    public int getCount() {
        return agencyList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row; convertView is not reused.
        View view = LayoutInflater.from(activity).inflate(R.layout.listview_agency_item, null);
        ImageView agencyImage = (ImageView) view.findViewById(R.id.agencyImage);
        TextView agencyName = (TextView) view.findViewById(R.id.agencyNameText);
        TextView agencyIntro = (TextView) view.findViewById(R.id.agencyIntroText);
        Button submitBtn = (Button)view.findViewById(R.id.submitBtn);

        final Agency agency = agencyList.get(position);

        // The default icon is decoded from resources again on every getView call.
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_myjs);
        AnBitmapUtilsFace.display(agencyImage, agency.getPictureUrl(), bmp, bmp, false);
        agencyName.setText(agency.getName());
        agencyIntro.setText(agency.getDescription());

        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only -100 skips the count check. Any other count of zero or below shows a toast
                // and stops; for example, 0 blocks the selection, while -100 or 3 lets it through.
                if (agency.getOrderFeeService().getRestQaNum() != -100 && agency.getOrderFeeService().getRestQaNum() <= 0) {
                    ToastUtils.displayTextShort(activity, "可提问数量不足");
                    return;
                }
                // The id goes into a static field before finish(), so the selection outlives this
                // activity and its adapter.
                FrameActivity.questionToAgencyId = agency.getId();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(activity, AgencyDetailAcitvity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("content", agency);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 1);
            }
        });

        return view;
    }

    /**
     * Replaces the backing list, then triggers the base redraw so rows are rebuilt from the new
     * list.
     */
    public void notifyDataSetChanged(List<Agency> agencyList) {
        this.agencyList = agencyList;
        super.notifyDataSetChanged();
    }
}
