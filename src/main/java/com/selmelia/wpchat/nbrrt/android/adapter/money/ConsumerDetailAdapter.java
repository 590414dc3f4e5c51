/*
 * Shows consumption records as rows of time, description and amount. The record's type string
 * selects a QaConsumeEnum constant, which builds the description text and the HTML for the amount.
 * Passing a new list to notifyDataSetChanged(List) replaces the data and redraws.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.ConsumerDetail;
import com.selmelia.wpchat.nbrrt.android.enums.QaConsumeEnum;

import java.util.List;

public class ConsumerDetailAdapter extends MBaseAdapter {

    private final Context context;
    private List<ConsumerDetail> consumerDetailList;

    public ConsumerDetailAdapter(Context context, List<ConsumerDetail> consumerDetailList) {
        this.context = context;
        this.consumerDetailList = consumerDetailList;
    }

    @Override
    public int getCount() {
        return consumerDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call and does not reuse convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_consumer_detail_item, null);

        final TextView time = (TextView) view.findViewById(R.id.timeText);
        final TextView content = (TextView) view.findViewById(R.id.contentText);
        final TextView consumerMoney = (TextView) view.findViewById(R.id.consumerMoneyText);

        ConsumerDetail consumerDetail = consumerDetailList.get(position);

        time.setText(consumerDetail.getCreationTime());

        // Enum.valueOf requires the type to match a constant name exactly; any other value, or
        // null, throws.
        QaConsumeEnum qaConsumeEnum = QaConsumeEnum.valueOf(consumerDetail.getType());

        String descriptionStr = qaConsumeEnum.getDescription(consumerDetail);
        if (("" != descriptionStr)) {
            content.setText(descriptionStr);
        }

        // The enum turns the raw amount into an HTML string, which the helper renders into the
        // TextView.
        TextViewHtmlUtils.setTextByHtml(consumerMoney, qaConsumeEnum.getConsumerDetail(consumerDetail.getAmount()));

        return view;
    }

    /**
     * Swaps in the new list, then triggers the redraw.
     */
    public void notifyDataSetChanged(List<ConsumerDetail> consumerDetailList) {
        this.consumerDetailList = consumerDetailList;
        super.notifyDataSetChanged();
    }

}
