/*
 * Supplies the cells of a password keypad with reshuffled key order to an Android adapter view.
 * setKeyboardCode splits a '|'-separated code string into originalKeysList and calls
 * makeRandomKeyboard. That method shuffles a copy with SecureRandom and builds listKeys, the list
 * that getCount, getItem and getView read. Each digit cell shows its code's position in
 * originalKeysList rather than the code text, and getPwdList splits an entered string back into
 * codes by prefix matching against the same list. setKeyboardCode must run first, since every
 * other method reads the lists it fills.
 */
package com.allevex.keyboard.userpay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.sdk.core.crypto.AesCipher;
import com.allevex.busimobile.R;
import com.allevex.keyboard.usafe.KeyModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.security.SecureRandom;

public class PaymentPasswordAdapter extends BaseAdapter {

    private List<String> originalKeysList = new ArrayList<String>();
    private List<KeyModel> listKeys = new ArrayList<KeyModel>();
    private LayoutInflater inflater;
    private Context context;

    public AesCipher aes = new AesCipher();

    public PaymentPasswordAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return listKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置键盘代码
     *
     * @param keyboardCode 键盘代码
     */
    public void setKeyboardCode(String keyboardCode) {
        String[] keyboardCodeList;
        keyboardCodeList = keyboardCode.split("\\|");
        // Input with fewer than 10 parts is ignored and the previous keys stay in place, so
        // "a|b|c" gives 3 parts and changes nothing. The backslashes escape '|' because split
        // takes a regular expression.
        if (keyboardCodeList.length >= 10) {
            originalKeysList.clear();
            originalKeysList.addAll(Arrays.asList(keyboardCodeList));
            makeRandomKeyboard();
        }
    }

    public void makeRandomKeyboard() {
        // Shuffles a copy so that originalKeysList keeps its order, which getKeyboardCodeIndex
        // relies on to label the keys.
        List<String> randomKeysList = new ArrayList<String>(originalKeysList);
        List<String> keyList = randomKeysList;

        //随机打乱数据
        Collections.shuffle(keyList, new SecureRandom());

        listKeys.clear();
        KeyModel keyModel;
        for (String item : keyList) {
            keyModel = new KeyModel();
            keyModel.text = item;
            keyModel.type = 0;
            // With n codes, the first n-1 shuffled codes become digit cells of type 0. At the n-th
            // code, a hide key (type 2), that last code and a delete key (type 1) are appended and
            // the loop stops. With 10 codes this gives 9 + 3 = 12 cells, with the last shuffled
            // code between hide and delete.
            if (listKeys.size() < originalKeysList.size() - 1) {
                listKeys.add(keyModel);
            } else {
                KeyModel keyModel0 = new KeyModel();
                keyModel0.type = 2;
                keyModel0.text = "隐藏";
                KeyModel keyModel1 = new KeyModel();
                keyModel1.type = 1;
                keyModel1.text = "删除";
                KeyModel keyModel2 = new KeyModel();
                keyModel2.type = 3;
                keyModel2.text = "确定";
                listKeys.add(keyModel0);
                listKeys.add(keyModel);
                listKeys.add(keyModel1);
                break;
            }
        }

        // Makes the attached view redraw its cells in the new order.
        notifyDataSetChanged();
    }

    /**
     * 获取代码对应的索引
     *
     * @param code 键盘代码
     * @return 索引，未找到时为-1
     */
    public int getKeyboardCodeIndex(String code) {
        // Linear search that returns the first match, so two equal codes would both show the lower
        // index.
        for (int i = 0; i < originalKeysList.size(); i++) {
            if (originalKeysList.get(i).equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 分解密锁为小键盘映射对应的key
     *
     * @param pwd 键盘密码
     * @return 对应的key列表，无法分解时为空
     */
    public List<String> getPwdList(String pwd) {
        List<String> pwdList = new ArrayList<String>();
        if (pwd.length() <= 0)
            return pwdList;

        // Greedy matching takes the first entry of originalKeysList that prefixes the remaining
        // text, not the longest one. With codes "ab" and "cd", "abcd" gives ["ab", "cd"]. For
        // "abx", "x" matches nothing after "ab", so the list is cleared and returned empty.
        while (pwd.length() > 0) {
            boolean isfind = false;
            for (String item : originalKeysList) {
                if (pwd.startsWith(item)) {
                    isfind = true;
                    pwdList.add(item);
                    pwd = pwd.substring(item.length());
                    break;
                }
            }

            if (isfind == false) {
                pwdList.clear();
                break;
            }
        }

        return pwdList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row view is inflated only when none is recycled, and its child views are cached in a
        // ViewHolder on the tag so reused rows skip findViewById.
        if (null == convertView) {
            convertView = inflater.inflate(
                    R.layout.layout_keyboard_safe_item_lay, null);
            holder = new ViewHolder();
            holder.linearLayout_ItemKey = (LinearLayout) convertView
                    .findViewById(R.id.linearLayout_ItemKey);
            holder.btnKey = (TextView) convertView
                    .findViewById(R.id.textView_Key);
            holder.imgKey = (ImageView) convertView
                    .findViewById(R.id.imageView_Key);
            holder.linearLayout_ImgKey = (LinearLayout) convertView
                    .findViewById(R.id.linearLayout_ImgKey);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String key = listKeys.get(position).text;
        int keyType = listKeys.get(position).type;
        // The index is computed for every cell but used only for type 0. There it becomes the
        // label, so a code at position 3 of originalKeysList shows "3" wherever shuffling placed
        // it.
        int keyCode = getKeyboardCodeIndex(key);
        if (keyType == 0) {
            holder.btnKey.setText(String.valueOf(keyCode));
            holder.btnKey.setVisibility(View.VISIBLE);
            holder.linearLayout_ImgKey.setVisibility(View.GONE);

        } else {
            // Function keys show an icon chosen by type; their text is set, but the TextView is
            // hidden.
            holder.btnKey.setText(key);
            if (keyType == 1) {
                holder.imgKey.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.keyboard_delete));
            } else if (keyType == 2) {
                holder.imgKey.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.keyboard_back));
            } else if (keyType == 3) {
                holder.imgKey.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.option_selected));
            }
            holder.btnKey.setVisibility(View.GONE);
            holder.linearLayout_ImgKey.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public final class ViewHolder {
        public LinearLayout linearLayout_ItemKey;
        public TextView btnKey;
        public ImageView imgKey;
        public LinearLayout linearLayout_ImgKey;
    }

}
