/*
 * Turns a list of string-keyed maps, each an arrears entry, into rows showing a total amount, a
 * contract number and an optional fee line. getView needs non-null "totalMoney" and
 * "contractNumber" values, while "feeMoney" is optional. When the fee parses to a nonzero amount,
 * the fee text and its arrow image are shown; otherwise both are squeezed to a height of 1. List
 * handling matches the money-choice adapter: setList(Map) appends, and setList(List) clears the
 * previous list and then adopts the caller's list by reference.
 */
package com.allevex.busiadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldetec.asch.universalkit.convertor.MoneyUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OweListAdapter extends BaseAdapter {

    private List<Map<String, Object>> listData = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private ItemHolder mholder;
    private int oHeight = -999;

    public OweListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<Map<String, Object>> getList() {
        return this.listData;
    }

    /**
     * Appends with no duplicate check, so the same entry can appear twice.
     */
    public void setList(Map<String, Object> listData) {
        this.listData.add(listData);
    }

    /**
     * Unless the same object is passed, the old list is emptied first, which also empties it for
     * anyone else holding it.
     */
    public void setList(List<Map<String, Object>> listData) {
        if (this.listData != listData) {
            this.listData.clear();
        }
        this.listData = listData;
    }

    public void clearData(){
        listData.clear();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Map<String, Object> getItem(int pos) {
        if (pos >= 0 && pos < getCount()) {
            return listData.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        Logger.e("加载欠费信息：position="+pos);
        // Replaced by the view's tag when a recycled row is offered, so lookups happen only once
        // per inflated row.
        mholder = new ItemHolder();
        View v = view;
        if (v == null) {
            v = inflater.inflate(R.layout.layout_owe_list_fee_item, null);
            mholder.textViewHeadMoney = v.findViewById(R.id.textViewHeadMoney);
            mholder.textViewMoney = v.findViewById(R.id.textViewMoney);
            mholder.imageViewArrowUp = v.findViewById(R.id.imageViewArrowUp);
            mholder.textViewFee = v.findViewById(R.id.textViewFee);
            mholder.textViewHeadContractNumber = v.findViewById(R.id.textViewHeadContractNumber);
            mholder.textViewContractNumber = v.findViewById(R.id.textViewContractNumber);
            v.setTag(mholder);
        } else {
            mholder = (ItemHolder) v.getTag();
        }

        Map<String, Object> item = getItem(pos);

        // Both values have toString called directly, so each key must be present and non-null for
        // every entry.
        mholder.textViewMoney.setText(item.get("totalMoney").toString());
        mholder.textViewContractNumber.setText(item.get("contractNumber").toString());

        double feeMoney = 0;
        //垃圾处理费金额
        if (item.containsKey("feeMoney")&&item.get("feeMoney")!=null) {
            feeMoney = MoneyUtils.String2Money_yuan(item.get("feeMoney").toString());
        }

        // Exact comparison with 0: a fee of 0 hides the fee line, and any other value, even a tiny
        // one, shows it.
        if (feeMoney != 0) {
            //展示"含垃圾处理费"
            mholder.textViewFee.setText(String.format("含垃圾处理费：%s", MoneyUtils.Money2String_yuan(feeMoney)));
            setFeeHeightImg(mholder.imageViewArrowUp, false);
            setFeeHeightText(mholder.textViewFee, false);
        } else {
            // Text, heights and background are reset each time because a recycled row may still
            // carry a previous entry's fee.
            mholder.textViewFee.setText("");
            setFeeHeightImg(mholder.imageViewArrowUp, true);
            setFeeHeightText(mholder.textViewFee, true);
        }
        return v;
    }

    /**
     * Collapses by setting the height to 1 pixel rather than changing visibility. getDimension
     * converts the dp_8 resource to pixels, truncated to int.
     */
    private void setFeeHeightImg(ImageView imageViewArrowUp, boolean hide) {
        ViewGroup.LayoutParams arrowParams = imageViewArrowUp.getLayoutParams();
        if (hide) {
            arrowParams.height = 1;
        } else {
            arrowParams.height = (int) context.getResources().getDimension(R.dimen.dp_8);
        }
        // Setting the params back is what requests a new layout; editing the returned object alone
        // does not.
        imageViewArrowUp.setLayoutParams(arrowParams);
    }

    private void setFeeHeightText(TextView textViewFee, boolean hide) {
        ViewGroup.LayoutParams departParams = textViewFee.getLayoutParams();
        if (hide) {
            departParams.height = 1;
            // Made transparent when hidden; the shown branch restores the bordered drawable, so
            // both states are set explicitly.
            textViewFee.setBackgroundColor(0x00000000);
        } else {
            departParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textViewFee.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray_too_radius_3));
        }
        textViewFee.setLayoutParams(departParams);
    }

    public final class ItemHolder {
        public TextView textViewHeadMoney;
        public TextView textViewMoney;
        public ImageView imageViewArrowUp;
        public TextView textViewFee;
        public TextView textViewHeadContractNumber;
        public TextView textViewContractNumber;
    }
}
