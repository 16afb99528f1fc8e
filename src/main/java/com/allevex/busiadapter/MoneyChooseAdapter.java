/*
 * Backs a list of selectable money amounts, drawing each BeanMoneyChoose item as one TextView
 * whose text colour and background show whether it is selected and whether it may be chosen. Items
 * are upserted by their own index with setList(item), or the whole list is swapped with
 * setList(List). setItemEnableChoose marks each item choosable against an amount limit, and
 * checkInputMoney maps a typed amount back to a list position. getView reads the shared state
 * (enableChoose, enableMode, selectIndex, each item's flag), so callers change that state and then
 * have the list redrawn.
 */
package com.allevex.busiadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.R;
import com.allevex.sysdata.BeanMoneyChoose;

import java.util.ArrayList;
import java.util.List;

public class MoneyChooseAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it only ever refers to the holder of the row drawn
     * last.
     */
    private ItemHolder mholder;
    /**
     * Can be replaced by setList(List) with the caller's own list, after which the two share every
     * change.
     */
    private List<BeanMoneyChoose> listData = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays 0 until setEnableMode is called, so by default per-item flags are ignored and every
     * item is drawn as choosable.
     */
    private int enableMode = 0;
    /**
     * getView compares this with each item's getIndex(), not its list position, while
     * checkInputMoney returns a position; the two agree only when items' indexes equal their
     * positions.
     */
    private int selectIndex = -1;           //选中索引
    private boolean enableChoose = true;    //可点选
    /**
     * Kept for callers through the getter; getView does not read it.
     */
    private double allowFillLimit = 0;      //当前可充金额

    public MoneyChooseAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<BeanMoneyChoose> getList() {
        return this.listData;
    }

    /**
     * Upserts by getIndex(): a linear scan finds the first item with the same index and replaces
     * it in place, keeping its position; otherwise the item is appended. Example: indexes [0,1,2],
     * an item with index 1 replaces position 1, while index 5 is appended as position 3.
     */
    public void setList(BeanMoneyChoose itemBean) {
        boolean isFind = false;
        int replaceIdx = 0;

        // The loop stops at the first match, so if duplicate indexes already exist only the
        // earliest is replaced.
        for(int i=0;i<getCount(); i++){
            if (getItem(i).getIndex()==itemBean.getIndex()){
                isFind = true;
                replaceIdx = i;
                break;
            }
        }

        if(isFind){
            listData.set(replaceIdx, itemBean);
        } else {
            listData.add(itemBean);
        }
    }

    /**
     * Empties the currently held list unless it is the list passed in, then holds the caller's list by reference, so later changes
     * by the caller show here.
     */
    public void setList(List<BeanMoneyChoose> listData) {
        if (this.listData != listData) {
            // Clearing empties the old list object itself, so anyone still holding it, for example
            // from getList(), sees it emptied.
            this.listData.clear();
        }
        this.listData = listData;
    }

    /**
     * Clears in place, so a list handed in through setList(List) is emptied for its owner too.
     */
    public void clearData(){
        listData.clear();
    }

    /**
     * 依据充值限额判断是否可点选
     *
     * @param currLimit 当前可充金额
     */
    public void setItemEnableChoose(double currLimit) {
        // Overwrites every item's flag with 1 or 0, and the limit is inclusive. Example with
        // currLimit 100: amounts 50 and 100 get 1, 200 gets 0. The flag only matters while
        // enableMode is 1.
        for(BeanMoneyChoose item : listData)
        {
            item.setEnableChoose(item.getMoney() <= currLimit?1:0);
        }
    }

    /**
     * 检查输入金额是否在按键选择列表中
     *
     * @param money 输入金额
     * @return 金额在选择列表中则返回对应需选择索引，否则返回-1
     */
    public int checkInputMoney(double money) {
        // Exact equality, first match wins, and the result is a 0-based list position. Example:
        // amounts [10,20,50] with money 20 gives 1; 25 gives -1.
        int result = -1;
        int idx = 0;
        for (BeanMoneyChoose item : listData) {
            if (item.getMoney() == money) {
                result = idx;
                break;
            }

            idx++;
        }

        return result;
    }

    /**
     * 设置点选按钮索引
     *
     * @param index 点选索引：-1为未点选，其他为按钮索引
     */
    public void setSelectIndex(int index) {
        this.selectIndex = index;
    }

    public int getSelectIndex(){
        return this.selectIndex;
    }

    /**
     * 设置金额按钮是否可点击
     * enable: true/false
     */
    public void setEnableChoose(boolean enable) {
        this.enableChoose = enable;
    }

    public boolean getEnableChoose(){
        return this.enableChoose;
    }

    /**
     * 设置金额按钮充金额上限
     * allowFill:当前可充金额上限
     */
    public void setAllowFillLimit(double allowFill){
        this.allowFillLimit = allowFill;
    }

    public double getAllowFillLimit(){
        return this.allowFillLimit;
    }

    /**
     * 设置列表项UI展示模式
     * enableMode: 1-浮动模式 使用item.enableChoose说明是否可点选，其他-固定模式 均按可点选展示
     */
    public void setEnableMode(int enableMode){
        this.enableMode = enableMode;
    }

    public int getEnableMode(){
        return this.enableMode;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public BeanMoneyChoose getItem(int pos) {
        // Out-of-range positions give null rather than an exception, which the upsert scan relies
        // on staying within getCount().
        if (pos >= 0 && pos < getCount()) {
            return listData.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so ids move when items are reordered.
        return pos;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        mholder = new ItemHolder();
        View v = view;
        if (v == null) {
            // Inflates only when no recycled view is offered; with a null parent the row root's
            // layout_ attributes are not applied as layout params.
            v = inflater.inflate(com.allevex.busimobile.R.layout.layout_money_choose_list_item, null);
            mholder.textViewMoney = v.findViewById(R.id.textViewMoney);
            v.setTag(mholder);
        } else {
            mholder = (ItemHolder) v.getTag();
        }

        BeanMoneyChoose item = getItem(pos);

        mholder.textViewMoney.setText(item.getText());

        // Global disable overrides everything. Otherwise mode 1 consults each item's flag, and any
        // other mode draws all items as choosable. Example: enableChoose true, mode 1, item flag
        // 0: the gray style is used whether or not the item is selected.
        if (getEnableChoose()) {
            if (getEnableMode() == 0x01) {
                if(item.getEnableChoose() == 0x01){
                    Logger.e(String.format("按钮可选：  按钮金额：%d 可充金额：%d", item.getMoney(), item.getEnableChoose()));
                    if (selectIndex == item.getIndex()) {
                        //按钮可选 -- 选中
                        mholder.textViewMoney.setTextColor(Color.parseColor("#ffffff"));
                        mholder.textViewMoney.setBackground(ContextCompat.getDrawable(context, R.drawable.border_blue_blue_radius_5));
                    } else {
                        //按钮可选 -- 未选
                        mholder.textViewMoney.setTextColor(Color.parseColor("#0291D5"));
                        mholder.textViewMoney.setBackground(ContextCompat.getDrawable(context, R.drawable.border_white_blue_radius_5));
                    }
                }else
                {
                    Logger.e(String.format("按钮不可选：  按钮金额：%d 可充金额：%d", item.getMoney(), item.getEnableChoose()));
                    // Both branches apply identical styling, so selection is not visible on an
                    // unchoosable item in mode 1.
                    if (selectIndex == item.getIndex()) {
                        //按钮不可选 -- 选中
                        mholder.textViewMoney.setTextColor(Color.parseColor("#ffffff"));
                        mholder.textViewMoney.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray_gray_radius_5));
                    } else {
                        //按钮不可选 -- 未选
                        mholder.textViewMoney.setTextColor(Color.parseColor("#ffffff"));
                        mholder.textViewMoney.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray_gray_radius_5));
                    }
                }
            } else {
                // Same two styles as the choosable branch of mode 1.
                if (selectIndex == item.getIndex()) {
                    //按钮可选 -- 选中
                    mholder.textViewMoney.setTextColor(Color.parseColor("#ffffff"));
                    mholder.textViewMoney.setBackground(ContextCompat.getDrawable(context, R.drawable.border_blue_blue_radius_5));
                } else {
                    //按钮可选 -- 未选
                    mholder.textViewMoney.setTextColor(Color.parseColor("#0291D5"));
                    mholder.textViewMoney.setBackground(ContextCompat.getDrawable(context, R.drawable.border_white_blue_radius_5));
                }
            }
        } else {
            // With choosing disabled, the selected item still gets a style distinct from the
            // unselected ones.
            if (selectIndex == item.getIndex()) {
                //按钮不可选 -- 选中
                mholder.textViewMoney.setTextColor(Color.parseColor("#CBCBCB"));
                mholder.textViewMoney.setBackground(ContextCompat.getDrawable(context, R.drawable.border_white_gray_radius_5));
            } else {
                //按钮不可选 -- 未选
                mholder.textViewMoney.setTextColor(Color.parseColor("#ffffff"));
                mholder.textViewMoney.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray_gray_radius_5));
            }
        }

        return v;
    }

    /**
     * Caches the row's TextView lookup, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    public final class ItemHolder {
        public TextView textViewMoney;
    }
}
