/*
 * Runs a numeric password keypad in a RecyclerView whose keys carry code strings instead of
 * digits. setKeys loads at least ten codes, shuffleKeys lays them out in random order with hide
 * and delete keys, and bindKeyItem labels each digit key with its code's index in the unshuffled
 * list. A tap on a digit key appends that code to the plain text held in the bound SafeInputView,
 * which keeps it encrypted with the shared cipher and shows only one "0" per entered key. Each
 * press and each delete decrypts the stored text, splits it back into codes, rebuilds it and
 * encrypts it again, so cipher must hold its key before any input.
 */
package com.allevex.keyboard.usafe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.busimobile.R;
import com.app.sdk.core.crypto.AesCipher;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 安全键盘的列表适配器.
 */
public class KeyboardAdapter extends RecyclerView.Adapter {
    /**
     * Public so the owning keyboard view can load the key into it; this one instance encrypts and
     * decrypts every stored entry.
     */
    public AesCipher cipher             = new AesCipher();  // AES 加解密
    /**
     * Receives the mask text and the encrypted codes; while it is null, key presses only reach the
     * two display fields.
     */
    private SafeInputView passwordInput = null;  // 经过安全加密处理的密码框
    private EditText editDisplay        = null;  // 编辑显示控件
    private TextView textDisplay        = null;  // 文本显示控件

    private Context context             = null;  // 上下文对象
    /**
     * Kept in the order received. bindKeyItem labels each digit key with its index here, so this
     * order, not the shuffled layout, fixes which digit a code shows.
     */
    private List<String> keyValues      = new ArrayList<>();  // 按键编码表（由 | 分隔的编码串解析而来）, 按键显示的数字为编码在此表中的序号
    /**
     * Rebuilt by shuffleKeys; each item maps to the adapter position of the same index.
     */
    private List<KeyItem> keyItems      = new ArrayList<>();  // 按键列表对象，表格依序遍及此列表的每一个项目
    private KeyboardCloseListener closeListener;  // 关闭键盘监听器
    private OnKeyItemClickListener clickListener;  // 确定键点击事件监听器
    /**
     * The default of 6 holds until setMaxCount is called; zero or a negative value lifts the cap
     * in both onKeyPressed and deleteLastKey.
     */
    private int maxCount = 6;  // 限定输入的最大位数. 大于0：限定位数，否则不限

    // 构造函数
    public KeyboardAdapter(Context c, KeyboardCloseListener closeAction) {
        this.context = c;
        this.closeListener = closeAction;
    }

    // 键盘列表项目类
    class KeyViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        public LinearLayout itemLayout;
        public TextView keyText;
        public ImageView keyImage;
        public LinearLayout imageLayout;

        public KeyViewHolder(View v) {
            super(v);
            this.itemView = v;
            this.itemLayout = (LinearLayout) v.findViewById(R.id.linearLayout_ItemKey);
            this.keyText = (TextView) v.findViewById(R.id.textView_Key);
            this.keyImage = (ImageView) v.findViewById(R.id.imageView_Key);
            this.imageLayout = (LinearLayout) v.findViewById(R.id.linearLayout_ImgKey);
        }
    }

    /**
     * Installs a fresh listener on every bind. It reads the holder's adapter position at tap time,
     * so a recycled cell acts on the item it shows now, and a tap during a layout change
     * (NO_POSITION) is dropped.
     */
    private void bindClickListener(final KeyViewHolder holder) {
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                KeyItem key = keyItems.get(position);
                if (key.type == 0) {  // 数字按键: 追加该按键的编码
                    // A digit key whose code is no longer in keyValues, for example after setKeys
                    // replaced the table, does nothing.
                    int idx = indexOfKey(key.text);
                    if (idx >= 0) {
                        onKeyPressed(key.text);  // 进行按下后的明码数字处理
                    }
                } else if (key.type == 2) {  // 隐藏键盘类型的按键: 关闭键盘
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                } else if (key.type == 1) {  // 删除数字类型的按键: 将原加密明码顺序减一位，即舍弃最后一个分割后的明码
                    deleteLastKey();
                } else if (key.type == 3) {  // 确定类型按键: 交给监听器处理
                    if (clickListener != null) {
                        clickListener.onItemClick(view, holder, holder.getAdapterPosition());
                    }
                }
            }
        });
    }

    // 查找子字符串在密码键位表中的序号
    private int indexOfKey(String kv) {
        for (int i = 0; i < keyValues.size(); i++) {
            if (keyValues.get(i).equals(kv)) {
                return i;
            }
        }
        return -1;
    }

    // 将加密的明码按分割规则解析为密码键位顺序的明码
    private List<String> splitKeys(String keys) {
        // Splits the joined code string greedily. At each step it takes the first code, in
        // keyValues order, that prefixes the remaining text, so when one code prefixes another the
        // earlier one in the table wins. If nothing matches at some point, the whole result is
        // discarded and an empty list is returned, which the callers turn into an empty field.
        // Example with codes "ab" and "c": "abcab" gives [ab, c, ab], while "abx" gives [].
        List<String> result = new ArrayList<>();
        if (keys.length() <= 0) {
            return result;
        }
        while (keys.length() > 0) {
            boolean skip = false;
            for (String key : keyValues) {
                if (keys.startsWith(key)) {
                    skip = true;
                    result.add(key);
                    keys = keys.substring(key.length());
                    break;
                }
            }
            if (!skip) {
                result.clear();
                break;
            }
        }
        return result;
    }

    // 按下数字按键的处理逻辑：
    // 处理流程：密码框原有数据（加密密文）中“读出内容-》解密-》拼接新值-》分割成oldKeys-》编码-》存储”
    private void onKeyPressed(String key) {

        // The display fields get the raw code appended; the password field never does.
        if (textDisplay != null) {
            String oldText = textDisplay.getText().toString().trim();
            textDisplay.setText(oldText + key);
        }
        if (editDisplay != null) {
            String oldText = editDisplay.getText().toString().trim();
            editDisplay.setText(oldText + key);
            editDisplay.setSelection(editDisplay.getText().length());
        }
        if (passwordInput != null) {
            String oldCipherText = passwordInput.getPasswordText().trim();
            // An empty stored value is used as empty plain text without decrypting.
            String oldPlainText = oldCipherText;

            if (oldCipherText.length() > 0) {
                oldPlainText = cipher.decrypt(oldCipherText);  // 解密
            }
            oldPlainText = oldPlainText + key;

            List<String> oldKeys = splitKeys(oldPlainText);  // 分割
            // Keeps codes from the front and stops once maxCount are kept, so presses beyond the
            // limit are dropped. Example: with maxCount 6 and six codes stored, a seventh press
            // splits into seven codes, the loop breaks after appending the sixth at index 5, and
            // the field stays "000000".
            int index = 0;
            StringBuilder newPlainText = new StringBuilder();
            StringBuilder newShowText = new StringBuilder();
            for (String k : oldKeys) {
                newPlainText.append(k);
                newShowText.append("0");
                if ((maxCount > 0) && (index >= maxCount-1)) {
                    break;
                }
                index++;
            }
            String s = newPlainText.toString();
            // An empty result is stored as an empty string rather than being encrypted.
            String newCipherText = "";
            if (s.length() > 0) {
                newCipherText = cipher.encrypt(s);  // 加密
            }

            // Shows one "0" per code; the actual codes exist only in the encrypted password text.
            passwordInput.setText(newShowText.toString());  // 显示
            passwordInput.setPasswordText(newCipherText);   // 保存实际输入码
            passwordInput.setSelection(passwordInput.getText().length());
        }
    }

    // 删除键的处理逻辑：
    // 处理流程：密码框原有数据（加密密文）中“读出内容-》解密-》分割成oldKeys-》去掉最后一个-》编码-》存储”
    private void deleteLastKey() {
        String newCipherText = "";
        String oldPlainText = "";
        // Each display field loses one trailing character, while the password field below loses
        // one whole code.
        if (textDisplay != null) {
            String oldCipherText = textDisplay.getText().toString().trim();
            if (oldCipherText.length() > 0) {
                textDisplay.setText(oldCipherText.substring(0, oldCipherText.length() - 1));
            }

        }
        if (editDisplay != null) {
            String oldCipherText = editDisplay.getText().toString().trim();
            if (oldCipherText.length() > 0) {
                editDisplay.setText(oldCipherText.substring(0, oldCipherText.length() - 1));
            }
            // The cursor is moved only when some text remains.
            if (editDisplay.getText().length() > 0) {
                editDisplay.setSelection(editDisplay.getText().length());
            }
        }
        if (passwordInput != null) {
            String oldCipherText = passwordInput.getPasswordText().trim();

            // When the stored text is empty, decryption is skipped and oldPlainText stays "", so
            // splitKeys returns an empty list and the field is written back empty.
            if (oldCipherText.length() > 0) {
                oldPlainText = cipher.decrypt(oldCipherText);  // 解密
            }

            List<String> oldKeys = splitKeys(oldPlainText);  // 分割
            int index = 0;
            StringBuilder newPlainText = new StringBuilder();
            StringBuilder newShowText = new StringBuilder();
            // Copies every code but the last, still capped at maxCount. Example: three stored
            // codes leave two and show "00"; one stored code leaves none, so both the shown and
            // the stored text become empty.
            for (String k : oldKeys) {
                if (index >= (oldKeys.size() - 1)) {  // 去掉最后一个（即删减）
                    break;
                }
                if ((maxCount > 0) && (index >= maxCount)) {
                    break;
                }
                newPlainText.append(k);
                newShowText.append("0");
                index++;
            }
            String s = newPlainText.toString();
            if (s.length() > 0) {
                newCipherText = cipher.encrypt(s);  // 加密
            }

            passwordInput.setText(newShowText.toString());  // 显示
            passwordInput.setPasswordText(newCipherText);  // 保存实际输入码
            passwordInput.setSelection(passwordInput.getText().length());
        }
    }

    @Override
    public int getItemCount() {
        return (keyItems == null) ? 0 : keyItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored because every cell uses the same layout.
        return createKeyViewHolder(viewGroup, viewType);
    }

    /**
     * 绑定按键项目对象到界面项目, 内部会调用 bindKeyItem()
     * @param holder 绑定的项目类
     * @param position 项目序号
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindKeyItem((KeyViewHolder) holder, position);
    }

    /**
     * Must be set before input for key presses to reach a password field; SafeKeyboardView does
     * this in bindInput.
     */
    public void setInputView(SafeInputView rendered) {
        this.passwordInput = rendered;
    }

    /**
     * 设置按键项目的用户界面
     * @param holder 界面类
     * @param position 项目序号
     */
    @SuppressLint("DefaultLocale")
    public void bindKeyItem(KeyViewHolder holder, final int position) {
        String text = keyItems.get(position).text;
        int type = keyItems.get(position).type;

        // 根据按键的值获取其序号
        int index = indexOfKey(text);
        // A digit key shows its code's index in keyValues, not the code. Because that table keeps
        // its received order, a code keeps the same label across reshuffles while its grid
        // position changes.
        if (type == 0) {  // 数字按键类型用数字编码
            holder.keyText.setText(String.valueOf(index));
            holder.keyText.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
        } else {  // 其它功能按键如下处理
            // A function key shows both its word and an icon picked by its type.
            holder.keyText.setText(text);
            if (type == 1) {
                holder.keyImage.setImageDrawable(context.getResources().getDrawable(R.drawable.keyboard_delete));
            } else if (type == 2) {
                holder.keyImage.setImageDrawable(context.getResources().getDrawable(R.drawable.keyboard_back));
            } else if (type == 3) {
                holder.keyImage.setImageDrawable(context.getResources().getDrawable(R.drawable.option_selected));
            }
            holder.keyText.setVisibility(View.VISIBLE);  // the key's word above its icon
            holder.imageLayout.setVisibility(View.VISIBLE);
        }
        bindClickListener(holder);  // 绑定点击事件的接受对象
    }

    public interface OnKeyItemClickListener {
        void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Only a key of type 3 calls this listener.
     */
    public void setOnKeyItemClickListener(OnKeyItemClickListener l) {
        this.clickListener = l;
    }

    // 根据至少10个键位编码（以 | 分隔）创建按键列表
    public void setKeys(String keyCodes) {
        // Splits on a literal "|", escaped because split takes a regex. Fewer than ten codes leave
        // the current table and layout unchanged; a successful load reshuffles at once.
        String[] codes = keyCodes.split("\\|");
        if (codes.length >= 10) {
            this.keyValues.clear();
            this.keyValues.addAll(Arrays.asList(codes));
            shuffleKeys();
        }
    }

    // 创建按键项目界面
    public KeyViewHolder createKeyViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the cell itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_keyboard_safe_item_lay, viewGroup, false);
        KeyViewHolder holder = new KeyViewHolder(view);
        return holder;
    }

    /**
     * Takes effect on the next press or delete; text already stored is not trimmed until then.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 生成随机按键列表
     */
    public void shuffleKeys() {
        // 1. 随机打乱按键
        List<String> tempList = new ArrayList<>(keyValues);
        // Shuffles a copy so that keyValues keeps the order the labels depend on.
        Collections.shuffle(tempList, new SecureRandom());

        // 2. 生成按键列表，最后一行为 隐藏、数字、删除
        keyItems.clear();
        // Builds n+2 items from n codes. The first n-1 shuffled codes become digit keys, and the
        // last one is placed between a hide key and a delete key. With ten codes that gives nine
        // digit keys followed by hide, digit and delete: twelve cells filling four rows of the
        // three-column grid.
        for (String k : tempList) {
            KeyItem keyItem = new KeyItem();
            keyItem.text = k;
            keyItem.type = 0;

            if (keyItems.size() < (keyValues.size() - 1)) {
                keyItems.add(keyItem);
            } else {
                KeyItem keyItem1 = new KeyItem();
                keyItem1.type = 2;
                keyItem1.text = "隐藏";

                KeyItem keyItem2 = new KeyItem();
                keyItem2.type = 1;
                keyItem2.text = "删除";

                KeyItem keyItem3 = new KeyItem();
                keyItem3.type = 3;
                keyItem3.text = "确定";

                keyItems.add(keyItem1);
                keyItems.add(keyItem);
                keyItems.add(keyItem2);

                break;  // 按键列表已完成
            }
        }
        // Rebinds the whole grid so the new order and fresh click listeners appear.
        notifyDataSetChanged();  // 表格刷新
    }
}
