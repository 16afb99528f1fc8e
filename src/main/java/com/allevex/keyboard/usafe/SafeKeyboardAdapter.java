/*
 * Drives a RecyclerView number pad whose digit keys appear in a random order and enter per-digit
 * codes rather than the digits themselves. setKeyboardCode loads at least ten codes, where the
 * code at position i stands for digit i, then builds the shuffled key list, and onBindViewHolder
 * labels each number key with that position. A click on a number key appends its code to each
 * bound TextView, EditText and SafeInputView, and the delete key removes the last code. For a
 * SafeInputView the joined codes are kept AES-encrypted as its password text. The view shows one
 * "0" per code, and the count is capped at maxLength (6 unless changed, no cap when zero or less).
 */
package com.allevex.keyboard.usafe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.sdk.core.crypto.AesCipher;
import com.allevex.busimobile.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SafeKeyboardAdapter extends RecyclerView.Adapter<SafeKeyboardAdapter.KeyboardHolder> {

    private Context context;
    /**
     * Receives OK-key clicks; while it is null, OK presses do nothing.
     */
    private OnKeyboardClickListener listener;
    /**
     * Only the first constructor sets this; with the list constructor it stays null and the hide
     * key does nothing.
     */
    private KeyBoardHideEvent hideEvent;

    /**
     * Any, all or none of the three targets may be bound; each non-null one is updated on every
     * key press, and binding one kind does not unbind the others.
     */
    private EditText editText; // 要赋值的编辑框
    private TextView textView;
    private SafeInputView safeInputView;
    //最大值
    private int maxLength = 6;

    //原始的按键序列
    private List<String> originalKeysList = new ArrayList<>();

    //随机生成后的按键列表
    private List<KeyModel> listKeys = new ArrayList<>();

    //编解码工具类
    public AesCipher aes = new AesCipher();
    //是否开启编解码 true 开启 ;false 不开启
    private static final boolean encryptFlag = true;

    /**
     * The key list stays empty, so nothing is drawn, until setKeyboardCode or setListKeys fills
     * it.
     */
    public SafeKeyboardAdapter(Context context,KeyBoardHideEvent hideEvent) {
        this.context = context;
        this.hideEvent=hideEvent;
    }
    public SafeKeyboardAdapter(Context context,List<KeyModel> listKeys) {
        this.context = context;
        // At this point this.listKeys is still the adapter's own new list, so the clear only
        // empties that one and never touches the caller's list.
        if (this.listKeys!=null) {
            this.listKeys.clear();
        }
        this.listKeys=listKeys;
    }

    /**
     * 供外界更新按键列表
     * @param listKeys 按键列表
     */
    public void setListKeys(List<KeyModel> listKeys) {
        // The list being replaced is cleared before the new one is stored, so passing in the list
        // already held leaves it empty. No change notification is sent, so a visible RecyclerView
        // redraws only after notifyDataSetChanged or a similar call.
        if (this.listKeys!=null) {
            this.listKeys.clear();
        }
        this.listKeys=listKeys;
    }

    /**
     * 设置某个按键内容
     * @param index 按键索引
     * @param model 按键内容
     */
    public void setListKeys(int index,KeyModel model) {
        // Negative indexes are ignored. Any index at or past the end appends instead of padding,
        // so with 3 keys index 7 puts the model at position 3.
        if (index<0) return;
        // A null list, which setListKeys(null) can leave, is recreated holding just this model,
        // whatever the index.
        if (listKeys==null){
            listKeys=new ArrayList<KeyModel>();
            listKeys.add(model);
        }
        else if (index>=listKeys.size()){
            this.listKeys.add(model);
        }
        else{
            this.listKeys.set(index,model);
        }
    }

    /**
     * 设置密码最大长度
     * @param maxLength 最大长度
     */
    public void setMaxLength(int maxLength) {
        // Zero or less turns the cap off, because both the append and delete paths test maxLength
        // > 0. The new value is applied on the next key press, not to text already entered.
        this.maxLength = maxLength;
    }

    /**
     * 设置键盘编码序列，暂时通过09|17|04|16|25|18|40|29|34|10此形式. 目前密码的数值顺序默认为从小-大排列
     * @param keysStr 0-9数字在序列中对应的包含 '隐藏键盘'、'删除' 的编码
     */
    public void setKeyboardCode(String keysStr ) {
        // The bar is escaped because split takes a regex. With fewer than 10 parts the previous
        // codes and layout stay unchanged, so "09|17" is ignored.
        String[] keysArray = keysStr.split("\\|");
        if (keysArray.length>=10){
            originalKeysList.clear();
            List<String> keysList = Arrays.asList(keysArray);
            // Order matters: the code at position i is the one for digit i, which
            // getKeyboardCodeIndex and the key labels rely on.
            originalKeysList.addAll(keysList);

            makeRandomKeyboard();
        }
    }

    /**
     * 根据给定的原始按键序列创建随机按键序列
     */
    public void makeRandomKeyboard(  ) {
        // A copy is shuffled so originalKeysList keeps digit order; SecureRandom makes the layout
        // hard to predict.
        List<String> randomKeysList = new ArrayList<>();
        randomKeysList.addAll(originalKeysList);
        Random rnd = new SecureRandom();
        Collections.shuffle(randomKeysList,rnd);

        // Cleared in place, so a list handed in through setListKeys is overwritten as well.
        listKeys.clear();
        Iterator<String> keysIterator = randomKeysList.iterator();
        while (keysIterator.hasNext()) {
            KeyModel model = new KeyModel();
            String key = keysIterator.next();
            model.text = key;
            model.type = KeyModel.BUTTON_NUMBER;
            // The first size-1 shuffled codes become plain number keys, and the last one is placed
            // between hide and delete. With 10 codes that gives 9 number keys, then hide, the
            // tenth number and delete: 12 keys in all.
            if (listKeys.size() < originalKeysList.size()-1) {
                listKeys.add(model);
            }
            else {
                KeyModel hideModel = new KeyModel();
                hideModel.type = KeyModel.BUTTON_HIDE;
                hideModel.text = "隐藏";
                KeyModel delModel = new KeyModel();
                delModel.type = KeyModel.BUTTON_DEL;
                delModel.text = "删除";
                KeyModel OKModel = new KeyModel();
                OKModel.type = KeyModel.BUTTON_OK;
                OKModel.text = "确定";
                listKeys.add(hideModel);
                listKeys.add(model);
                listKeys.add(delModel);
                break;
            }
        }
        // A full redraw also rebinds every key's click handler.
        notifyDataSetChanged();
    }

    //获取某个按键编码在原始按键序列中的索引号
    private int getKeyboardCodeIndex(String keyboardCode) {
        // Linear search by equals that returns the first match. It returns -1 for text that is not
        // a loaded code, including the hide and delete labels.
        int keyboardCodeIndex = -1;
        for (int index = 0; index < originalKeysList.size(); index++) {
            if (originalKeysList.get(index).equals(keyboardCode)) {
                keyboardCodeIndex = index;
                break;
            }
        }
        return keyboardCodeIndex;
    }


    //绑定要显示密码的控件，显示加密的密码
    public void bindInputView(TextView tview) {
        textView=tview;
    }
    public void bindInputView(EditText tview){
        editText=tview;
    }
    public void bindInputView(SafeInputView inputView){
        safeInputView=inputView;
    }
    // 生成随机数字按键
    private void MakeRandomKey() {

        Integer[] keysArray = {0,1,2,3,4,5,6,7,8,9};//将原始的按键序列放到数组中去
        List<Integer> keysList = new ArrayList<Integer>(Arrays.asList(keysArray));//将数组转化为List,Arrays.asList转换后无法打乱,这里转换后要重新造一个列表

        Random rnd = new SecureRandom();
        Collections.shuffle(keysList,rnd);//此处将数组打乱

        if(listKeys==null){
            listKeys=new ArrayList<KeyModel>();
        }
        for(int i=0;i<keysList.size();i++)
        {
            KeyModel model=new KeyModel();
            model.text=String.valueOf(keysList.get(i));
            setListKeys(i,model);
        }
        if(listKeys.size()<=10)
        {
            KeyModel model=new KeyModel();
            model.text="删除";
            setListKeys(listKeys.size(),model);
            model=new KeyModel();
            model.text="确定";
            setListKeys(listKeys.size(),model);
        }
        notifyDataSetChanged();
    }

    //解码
    private List<String> getPwdList(String passwordStr) {
        List<String> passwordList = new ArrayList<String>();
        if(passwordStr.length()<=0) return  passwordList;
        // Splits greedily: each step takes the first code, in original order, that prefixes the
        // rest. With codes 09|17|04…, "0917" gives [09, 17]. Empty input returns an empty list at
        // once.
        while (passwordStr.length()>0){
            boolean find = false;
            Iterator<String> keysIterator = originalKeysList.iterator();
            while(keysIterator.hasNext())
            {
                String key=keysIterator.next();
                if (passwordStr.startsWith(key)) {
                    passwordList.add(key);
                    passwordStr = passwordStr.substring(key.length());
                    find = true;
                    break;
                }
            }
            // One part that matches no code empties the whole result, so text that cannot be split
            // yields an empty list rather than the codes parsed so far.
            if (!find) {
                passwordList.clear();
                break;
            }
        }
        return passwordList;
    }

    //将按键编码追加到绑定的控件中
    private void appendViewText(String text) {
        // The TextView and EditText receive the raw code, not the digit or a mask; their existing
        // text is trimmed before appending.
        if (textView!=null)
        {
            String pwdStr=textView.getText().toString();
            pwdStr=pwdStr.trim();
            pwdStr+=text;
            textView.setText(pwdStr);
        }
        if (editText!=null)
        {
            String pwdStr=editText.getText().toString();
            pwdStr=pwdStr.trim();
            pwdStr+=text;
            editText.setText(pwdStr);
            // Puts the cursor after the appended code so that typing continues at the end.
            editText.setSelection(editText.getText().length());
        }
        if (safeInputView!=null)
        {
            // The stored password text is ciphertext; it is decrypted, extended and re-encrypted,
            // so only masked text and ciphertext are written back to the view.
            String originalPasswordStr = safeInputView.getPasswordText().trim();
            if (encryptFlag) {
                if (originalPasswordStr.length()>0) {
                    originalPasswordStr = aes.decrypt(originalPasswordStr);
                }
            }
            originalPasswordStr += text;
            // Reparsing drops anything that does not split into loaded codes. If the decrypted
            // text cannot be split, the list is empty and the password is reset to nothing.
            List<String> originalPasswordList = getPwdList(originalPasswordStr);

            StringBuilder pwdBuilder = new StringBuilder();
            StringBuilder pwdDisplayBuilder = new StringBuilder();
            for (int index=0;index< originalPasswordList.size();index++) {
                pwdBuilder.append(originalPasswordList.get(index));
                // One "0" per code is shown, so the visible length equals the number of digits,
                // not the total length of the codes.
                pwdDisplayBuilder.append("0");
                // Stops after maxLength codes. With maxLength 6 and six codes stored, a seventh
                // press parses seven codes but keeps only the first six, so the new code is
                // dropped.
                if (maxLength > 0 && index >= maxLength-1) {
                    break;
                }
            }
            String pwdStr = pwdBuilder.toString();
            String encryptedPwdStr = "";
            // An empty result is stored as an empty string rather than encrypted, so the next
            // press skips decryption.
            if (pwdStr.length() > 0) {
                if (encryptFlag) {
                    encryptedPwdStr = aes.encrypt(pwdStr);
                }
                else {
                    encryptedPwdStr = pwdStr;
                }
            }
            safeInputView.setText(pwdDisplayBuilder.toString());
            safeInputView.setPasswordText(encryptedPwdStr);
            safeInputView.setSelection(safeInputView.getText().length());
        }
    }

    //去掉最后一个按键编码，无法拆分时去掉最后一个字符
    private String dropLastCode(String pwdStr) {
        List<String> codes = getPwdList(pwdStr);
        // Callers pass only non-empty text. The last code's length is cut, so "0917" becomes "09";
        // text that cannot be split loses one character, so "09x" becomes "09".
        int len = codes.isEmpty() ? 1 : codes.get(codes.size()-1).length();
        return pwdStr.substring(0, pwdStr.length()-len);
    }

    //删除按键,则删除textView中的内容，并且加密
    private void delViewText() {
        if (textView!=null)
        {
            String pwdStr=textView.getText().toString();
            pwdStr=pwdStr.trim();
            // Removes the last code, or the last character if the text does not split into codes.
            if(pwdStr.length()>0){
                pwdStr=dropLastCode(pwdStr);
                textView.setText(pwdStr);
            }
        }

        if (editText!=null)
        {
            String pwdStr=editText.getText().toString();
            pwdStr=pwdStr.trim();
            if(pwdStr.length()>0){
                pwdStr=dropLastCode(pwdStr);
                editText.setText(pwdStr);
            }
            if (editText.getText().length()>0) {
                editText.setSelection(editText.getText().length());
            }
        }

        if (safeInputView!=null)
        {
            String originalPasswordStr = safeInputView.getPasswordText().trim();

            // Only non-empty text is decrypted; an empty password stays empty and the loop below
            // appends nothing.
            if (originalPasswordStr.length()>0) {
                if (encryptFlag) {
                    originalPasswordStr = aes.decrypt(originalPasswordStr);
                }
            }
            List<String> originalPasswordList = getPwdList(originalPasswordStr);
            StringBuilder pwdBuilder = new StringBuilder();
            StringBuilder pwdDisplayBuilder = new StringBuilder();
            // Rebuilds every code except the last and keeps at most maxLength codes. With three
            // stored codes, two are kept and re-encrypted; with one, the password becomes an empty
            // string.
            for (int index=0;index< originalPasswordList.size()-1;index++) {
                if (maxLength > 0 && index >= maxLength) {
                    break;
                }
                pwdBuilder.append(originalPasswordList.get(index));
                pwdDisplayBuilder.append("0");
            }
            String pwdStr = pwdBuilder.toString();
            String encryptedPwdStr = "";
            if (pwdStr.length() > 0) {
                if (encryptFlag) {
                    encryptedPwdStr = aes.encrypt(pwdStr);
                }
                else {
                    encryptedPwdStr = pwdStr;
                }
            }
            safeInputView.setText(pwdDisplayBuilder.toString());
            safeInputView.setPasswordText(encryptedPwdStr);
            safeInputView.setSelection(safeInputView.getText().length());
        }
    }

    //设置按键的点击监听
    private void setListener(final KeyboardHolder holder)
    {
        // Runs on every bind and replaces the recycled view's previous click listener, so each
        // holder has exactly one.
        holder.linearLayout_ItemKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so a recycled holder resolves
                // the key it shows now. NO_POSITION means the item is no longer laid out, and the
                // click is dropped.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                KeyModel model=listKeys.get(position);
                if (model.type == KeyModel.BUTTON_NUMBER) {
                    // A number key is entered only if its text is a loaded code, so keys set
                    // through setListKeys with other text do nothing.
                    int keyboardCodeIndex = getKeyboardCodeIndex(model.text);
                    if (keyboardCodeIndex >= 0) {
                        appendViewText(model.text);
                    }
                }
                else {
                    if (model.type == KeyModel.BUTTON_HIDE) {
                        if(hideEvent!=null)
                            hideEvent.hide();
                    } else  if (model.type == KeyModel.BUTTON_DEL) {
                        delViewText();
                    } else if (model.type == KeyModel.BUTTON_OK) {
                        if (listener!=null){
                            // The position is read again here and passed to the OK listener.
                            listener.onSafeKeyboardOKClick(v, holder, holder.getAdapterPosition());
                        }
                    }
                }
            }
        });

    }

    /**
     * 设置键盘点击监听事件
     */

    public void setOnKeyboardClickListener(OnKeyboardClickListener listener) {
        this.listener = listener;
    }



    @Override
    public KeyboardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_keyboard_safe_item_lay, parent, false);
        KeyboardHolder viewHolder = new KeyboardHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(KeyboardHolder holder, int position) {
        String text = listKeys.get(position).text;
        int type = listKeys.get(position).type;

        // A number key's label is its code's index in the original list, which is the digit it
        // stands for. With codes 09|17|04…, the key holding 04 shows 2, and a code not in the list
        // would show -1.
        int keyboardCodeIndex = getKeyboardCodeIndex(text);

        if (type == KeyModel.BUTTON_NUMBER) {
            holder.btnKey.setText(String.valueOf(keyboardCodeIndex));
            holder.btnKey.setVisibility(View.VISIBLE);
            holder.linearLayout_ImgKey.setVisibility(View.GONE);
        }
        else {
            // Non-number keys show an icon chosen by type; their text is set, but that TextView is
            // hidden.
            holder.btnKey.setText(text);
            if (type == KeyModel.BUTTON_DEL) {
                holder.imgKey.setImageDrawable(context.getResources().getDrawable(R.drawable.keyboard_delete));
            }
            else if (type == KeyModel.BUTTON_HIDE) {
                holder.imgKey.setImageDrawable(context.getResources().getDrawable(R.drawable.keyboard_back));
            }
            else if (type == KeyModel.BUTTON_OK) {
                holder.imgKey.setImageDrawable(context.getResources().getDrawable(R.drawable.option_selected));
            }
            // Visibility is set both ways because a holder can be recycled between number and
            // non-number keys.
            holder.btnKey.setVisibility(View.GONE);
            holder.linearLayout_ImgKey.setVisibility(View.VISIBLE);
        }

        setListener(holder);
    }

    @Override
    public int getItemCount() {
        // Null-safe because setListKeys can store null.
        return listKeys==null?0:listKeys.size();
    }

    class KeyboardHolder extends RecyclerView.ViewHolder {
        private View convertView;
        public TextView btnKey;
        public LinearLayout linearLayout_ItemKey;
        public ImageView imgKey;
        public LinearLayout linearLayout_ImgKey;

        public KeyboardHolder(View itemView) {
            super(itemView);
            // Holder的点击事件由adapter设置，Holder只显示内容
            convertView = itemView;
            // The child views are looked up once per holder and reused on every rebind.
            linearLayout_ItemKey=(LinearLayout) itemView.findViewById(R.id.linearLayout_ItemKey);
            btnKey=(TextView) itemView.findViewById(R.id.textView_Key);
            imgKey=(ImageView) itemView.findViewById(R.id.imageView_Key);
            linearLayout_ImgKey=(LinearLayout) itemView.findViewById(R.id.linearLayout_ImgKey);
        }

        public View getconvertView() {
            return convertView;
        }
    }


    /**
     * Registered through setOnKeyboardClickListener and called only for keys of type BUTTON_OK.
     */
    public interface OnKeyboardClickListener {
        /**
         * 点击确定键时调用的方法
         * @param v view
         * @param holder vh
         * @param position 按键位置
         */

        void onSafeKeyboardOKClick(View v, RecyclerView.ViewHolder holder, int position);
    }
}
