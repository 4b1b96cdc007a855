/*
 * Binds CashbackData rows to list item views for one cashback list. getView reuses recycled views
 * through a ViewHolder stored as the view's tag, so each row's five TextViews are looked up only
 * once. Then it fills in the store, pending cashback, status, value and purchase date, with the
 * currency prefix from R.string.rs on the money fields.
 */
package com.alvodor.couponglobal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvodor.couponglobal.model.CashbackData;

import java.util.ArrayList;

public class CashbackArrayAdapter extends ArrayAdapter<CashbackData> {
	
	private Context context;
	/**
	 * This is the same list handed to the superclass, so positions used in getView match the
	 * adapter's count.
	 */
	private ArrayList<CashbackData> cashList;
	
	public CashbackArrayAdapter(Context context, int resource,
			ArrayList<CashbackData> objects) {
		super(context, resource, objects);
		
		this.context = context;
		this.cashList = objects;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CashbackData cash = cashList.get(position);
		
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewHolder holder;

		// A new row is inflated only when there is no recycled view, and its views are cached in
		// the holder; recycled rows get their holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cashback_listitem_new, null);
			
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.storeName);
			holder.value = (TextView) convertView.findViewById(R.id.ValueText);
			holder.cashback = (TextView) convertView.findViewById(R.id.cbText);
			holder.status = (TextView) convertView.findViewById(R.id.statusText);
			holder.date = (TextView) convertView.findViewById(R.id.purchaseText);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String rs = context.getString(R.string.rs);
		holder.title.setText(cash.getCb_store());
        holder.title.setTypeface(MyApplication.boldFont());
        holder.value.setTypeface(MyApplication.boldFont());

        holder.cashback.setText(rs+cash.getCb_cashback_pending());


        // This is an exact, case-sensitive match on "promo". Such rows show "NA" for value and
        // date, while the pending cashback is still shown for every row.
        if(cash.getCb_type().equals("promo")) {
            holder.value.setText("NA");
            holder.date.setText("NA");
        } else {
            holder.value.setText(rs+cash.getCb_value());
            holder.date.setText(cash.getCb_purchase_date());
        }

        holder.cashback.setTypeface(MyApplication.boldFont());
		holder.status.setText(cash.getCb_status());
		holder.status.setTypeface(MyApplication.headingFont());


		holder.date.setTypeface(MyApplication.headingFont());

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView value;
		TextView cashback;
		TextView status;
		TextView date;
	}
	
	
	
}
