/*
 * Shows recharge options as a radio-style list in which the last row is a custom amount with minus
 * and plus buttons and a text field. selectedPosition records the chosen row, and every change
 * redraws the list. The listener then receives the chosen amount as a string. For fixed rows that
 * string is the label minus its last character; for the custom row it is the typed text.
 * customAmount keeps the typed value across redraws, because every getView inflates a new row.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.money;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.R;

public class RechargeAdapter extends BaseAdapter {

    /**
     * Row 2 is preselected, so nothing starts checked when there are fewer than three options.
     */
    private int selectedPosition = 2;

    private Context context;
    private String[] rechargeType;
    /**
     * Indexed with the same position as rechargeType, so it must be at least as long.
     */
    private String[] rechargeNum;
    private SelectedItemListener selectedItemListener;
    private String customAmount = "1";

    /**
     * 充值界面 适配器
     *
     * @param context
     * @param rechargeType   充值能量显示文字
     * @param selectedItemListener 点击item时作用的监听
     */
    public RechargeAdapter(Context context, String[] rechargeType, String[] rechargeNum,
                           SelectedItemListener selectedItemListener) {
        this.context = context;
        this.rechargeType = rechargeType;
        this.rechargeNum = rechargeNum;
        this.selectedItemListener = selectedItemListener;
    }

    @Override
    public int getCount() {
        return rechargeType.length;
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        // The row is built fresh on every redraw, so it restores its state from selectedPosition
        // and customAmount.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_recharge_item, null);

        final Button btn = (Button) view.findViewById(R.id.btn);

        final RadioButton selectRadio = (RadioButton) view.findViewById(R.id.selectRadio);

        final TextView moneyText = (TextView) view.findViewById(R.id.moneyText);
        final TextView numText = (TextView) view.findViewById(R.id.numText);
        final RelativeLayout customLayout = (RelativeLayout) view.findViewById(R.id.customLayout);
        final Button minusBtn = (Button) view.findViewById(R.id.minusBtn);
        final Button addBtn = (Button) view.findViewById(R.id.addBtn);
        final EditText rechrageNumInput = (EditText) view.findViewById(R.id.rechrageNumInput);

        moneyText.setText(rechargeType[position]);
        numText.setText(rechargeNum[position]);
        // Set before the TextWatcher is attached, so filling in the field here does not report a
        // change.
        rechrageNumInput.setText(customAmount);

        if (position != selectedPosition) {
            selectRadio.setChecked(false);
        } else {
            selectRadio.setChecked(true);
        }

        final int pos = position;
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calling setChecked(true) below first enters the radio listener, which also
                // stores the position and reports the value before this handler continues.
                if (selectedPosition != pos) {
                    selectRadio.setChecked(true);
                    selectedPosition = pos;
                    notifyDataSetChanged();
                    if (null != selectedItemListener) {
                        if (pos != rechargeType.length - 1) {
                            // Drops the label's last character, e.g. a label "50Y" reports "50".
                            selectedItemListener.selectedItem(rechargeType[pos].substring(0, rechargeType[pos].length() - 1));
                        } else {
                            selectedItemListener.selectedItem(rechrageNumInput.getText().toString());
                        }
                    }
                }
            }
        });

        selectRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectRadio.setChecked(true);
                    selectedPosition = pos;
                    notifyDataSetChanged();
                    if (null != selectedItemListener) {
                        if (pos != rechargeType.length - 1) {
                            selectedItemListener.selectedItem(rechargeType[pos].substring(0, rechargeType[pos].length() - 1));
                        } else {
                            selectedItemListener.selectedItem(rechrageNumInput.getText().toString());
                        }
                    }
                }
            }
        });

        // The last row is the custom entry: its fixed texts are hidden and the input controls are
        // shown.
        if (position == rechargeType.length - 1) {
            numText.setVisibility(View.GONE);
            moneyText.setVisibility(View.GONE);
            customLayout.setVisibility(View.VISIBLE);
        }

        // The editing controls work only while the custom row is selected; the same settings apply
        // to every row, but only the last row shows them.
        if (selectedPosition != rechargeType.length - 1) {
            // 不可编辑
            minusBtn.setEnabled(false);
            addBtn.setEnabled(false);
            rechrageNumInput.setEnabled(false);
        } else {
            // 默认可以编辑
            minusBtn.setEnabled(!Validators.isEmpty(customAmount) && Long.parseLong(customAmount) > 1);
            addBtn.setEnabled(true);
            rechrageNumInput.setEnabled(true);
        }

        minusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String rewardStr = rechrageNumInput.getText().toString();
                // Only rewrites the field; the TextWatcher then stores and reports the new value.
                rechrageNumInput.setText(String.valueOf(Long.parseLong(rewardStr) - 1));
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String rewardStr = rechrageNumInput.getText().toString();
                // An empty field counts as 0, so plus turns it into "1".
                rechrageNumInput.setText(String.valueOf((Validators.isEmpty(rewardStr) ? 0 : Long.parseLong(rewardStr)) + 1));
            }
        });

        rechrageNumInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored so the next redraw puts the same text back in the new field.
                customAmount = s.toString();
                if (Validators.isEmpty(s.toString())) {
                    minusBtn.setEnabled(false);
                    addBtn.setEnabled(true);
                } else {
                    Long inputAmount = Long.parseLong(s.toString());
                    if (inputAmount <= 1) {
                        minusBtn.setEnabled(false);
                        addBtn.setEnabled(true);
                    } else {
                        minusBtn.setEnabled(true);
                        addBtn.setEnabled(true);
                    }
                }

                if (null != selectedItemListener) {
                    // Every edit is reported, an empty string included, and the selection is left
                    // unchanged.
                    selectedItemListener.selectedItem(rechrageNumInput.getText().toString());
                }
            }
        });

        // A single option uses its own background, the first and last rows get head and bottom
        // shapes, and middle rows keep the layout's background.
        if (getCount() == 1) {
            btn.setBackgroundResource(R.drawable.btn_l_body1);
        } else if (position == 0) {
            btn.setBackgroundResource(R.drawable.btn_l_head);
        } else if (position == getCount() - 1) {
            btn.setBackgroundResource(R.drawable.btn_l_bottom);
        }

        return view;
    }

    public interface SelectedItemListener {

        /**
         * Receives the chosen amount as text, either the trimmed fixed label or the raw custom
         * input.
         */
        void selectedItem(String selectedItemValue);

    }

}
