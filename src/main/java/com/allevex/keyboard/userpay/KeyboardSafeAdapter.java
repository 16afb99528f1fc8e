/*
 * Builds the keys of a shuffled password keypad that an AdapterView draws. setDigits takes a
 * "|"-separated list of key strings and keeps them in their given order in digits, then shuffle
 * deals them into items at random with SecureRandom, adding control keys to the last row. getView
 * labels each digit key with its position in digits rather than its own string. splitDigits turns
 * typed text back into a sequence of those key strings.
 */
package com.allevex.keyboard.userpay;

import android.annotation.SuppressLint;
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
import com.allevex.keyboard.usafe.KeyItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.security.SecureRandom;

public class KeyboardSafeAdapter extends BaseAdapter {
	/**
	 * Key strings in the order setDigits received them; a key's index here is the label shown on
	 * screen.
	 */
	private List<String> digits = new ArrayList<>();
	/**
	 * Cells in display order, rebuilt by each shuffle call; getCount, getItem and getView all read
	 * this list.
	 */
	private List<KeyItem> items = new ArrayList<>();
	private LayoutInflater inflater = null;
	private Context context = null;
	public AesCipher safeHelper = new AesCipher();	

	public KeyboardSafeAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * With ten digits, the first nine shuffled digits fill items directly. The tenth becomes a row
	 * of hidden key, that digit and backspace, so items holds twelve cells. An empty digits list
	 * leaves items empty.
	 */
	public void shuffle() {
		List<String> newArray = new ArrayList<String>(digits);
		Collections.shuffle(newArray, new SecureRandom());

		items.clear();		
		for (String digit: newArray) {
			KeyItem item = new KeyItem();
			item.text = digit;
			item.type = 0;
			
			// True until size-1 digits are placed; e.g. with 10 digits, the branch switches when
			// items.size() reaches 9, and break stops any further digits from being added.
			if(items.size() < digits.size() - 1){
				items.add(item);
			}else{
				KeyItem hiddenItem = new KeyItem();
				hiddenItem.type = 2;
				hiddenItem.text = "隐藏";
				
				KeyItem backspaceItem = new KeyItem();
				backspaceItem.type = 1;
				backspaceItem.text = "删除";
				
				KeyItem enterItem = new KeyItem();
				enterItem.type = 3;
				enterItem.text = "确定";
				
				items.add(hiddenItem);
				items.add(item);
				items.add(backspaceItem);
				break;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * The regex escape makes "|" a literal separator. Input with fewer than ten parts leaves the
	 * earlier digits and layout untouched.
	 */
	public void setDigits(String str) {
		String[] array = str.split("\\|");
		if (array.length >= 10) {
			
			digits.clear();
			digits.addAll(Arrays.asList(array));
			shuffle();
		}
	}

	/**
	 * Linear search for the first equal entry, so its cost grows with the number of digits.
	 */
	public int indexOfDigit(String digit) {
		for (int i = 0; i < digits.size(); i++) {
			if (digits.get(i).equals(digit)) {
				return i;
			}
		}

		return -1; // not found
	}

	/**
	 * Greedy prefix matching in digits order. If no key matches the text's current start, the
	 * whole result is cleared, so partial matches never return; empty text returns an empty list.
	 * Example: with "1" listed before "12", text "12" yields ["1","2"] if "2" is a key, never
	 * ["12"].
	 */
	public List<String> splitDigits(String text) {
		List<String> lists = new ArrayList<>();
		
		if (text.length() <= 0) {
			return lists;
		}
		
		while (text.length() > 0) {
			boolean found = false;
			
			for (String digit: digits) {
				if (text.startsWith(digit)) {
					found = true;
					lists.add(digit);
					text = text.substring(digit.length());
					break;
				}
			}
			
			if (!found) {
				lists.clear();
				break;
			}
		}
		
		return lists;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view carries its ViewHolder as its tag, so the findViewById lookups run only
		// once per inflated view.
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so layout params from the item's root are not applied
			// against the grid.
			convertView = inflater.inflate(R.layout.layout_keyboard_safe_item_lay, null);
			holder = new ViewHolder();
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_ItemKey);
			holder.textView = (TextView) convertView.findViewById(R.id.textView_Key);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_Key);
			holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_ImgKey);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String item = items.get(position).text;
		int type = items.get(position).type;
		int index = indexOfDigit(item);
		
		// Digit keys show their index in digits. The other types show their word above an icon.
		if(type == 0){			
			holder.textView.setText(String.valueOf(index));
			holder.textView.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.GONE);
		}else{			
			// Control keys show their word and an icon chosen by type: 1 backspace, 2 hide, 3
			// confirm.
			holder.textView.setText(item);
			if(type == 1){
				holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.keyboard_delete));;
			}else if(type == 2){
				holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.keyboard_back));
			}else if(type == 3){
				holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.option_selected));
			}						
			holder.textView.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Cached child views of one key cell, stored in the cell's tag by getView.
	 */
	public final class ViewHolder {
		public LinearLayout itemLayout = null;
		public TextView textView = null;
		public ImageView imageView = null;
		public LinearLayout imageLayout = null;
	}
}
