/*
 * Binds the schedule list to rows of list_row_layout, one DLItem per row. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag, fills in the URL, date, time and check boxes,
 * then shows either the date or the weekday boxes depending on the schedule type.
 */
package com.calvinex.schedulabledownloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy; changes the caller makes appear once the ListView
     * refreshes.
     */
    private ArrayList<DLItem> listData;
    private LayoutInflater layoutInflater;


    public CustomListAdapter(Context context, ArrayList<DLItem> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and searched for its children. A recycled view gets them
        // back from its tag, which avoids findViewById calls while scrolling.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_layout, null);
            holder = new ViewHolder();
            holder.urlView = (TextView) convertView.findViewById(R.id.url);
            holder.execdayView = (TextView) convertView.findViewById(R.id.exec_day);
            holder.exectimeView = (TextView) convertView.findViewById(R.id.exec_time);
            holder.onoffCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox_activate);
            holder.sunCheckBox = (CheckBox) convertView.findViewById(R.id.sun);
            holder.monCheckBox = (CheckBox) convertView.findViewById(R.id.mon);
            holder.tueCheckBox = (CheckBox) convertView.findViewById(R.id.tue);
            holder.wedCheckBox = (CheckBox) convertView.findViewById(R.id.wed);
            holder.thuCheckBox = (CheckBox) convertView.findViewById(R.id.thu);
            holder.friCheckBox = (CheckBox) convertView.findViewById(R.id.fri);
            holder.satCheckBox = (CheckBox) convertView.findViewById(R.id.sat);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call, since a recycled view still shows the previous
        // row's values.
        holder.urlView.setText(listData.get(position).getstrUrl());

        // The year prints unpadded, while month and day are padded to two digits: month 3 and day
        // 5 show as "03" and "05". The month is shown as stored, which is 1-based.
        holder.execdayView.setText(String.valueOf(listData.get(position).getintYear()) + "-" + String.format("%02d", listData.get(position).getintMonth()) + "-" + String.format("%02d", listData.get(position).getintDay()));
        // Hour and minute are both padded, so 9 and 5 show as "09:05".
        holder.exectimeView.setText(String.format("%02d", listData.get(position).getintHh()) + ":" + String.format("%02d", listData.get(position).getintMm()));
        holder.onoffCheckBox.setChecked(listData.get(position).getblOnoff());
        holder.sunCheckBox.setChecked(listData.get(position).getblSun());
        holder.monCheckBox.setChecked(listData.get(position).getblMon());
        holder.tueCheckBox.setChecked(listData.get(position).getblTue());
        holder.wedCheckBox.setChecked(listData.get(position).getblWed());
        holder.thuCheckBox.setChecked(listData.get(position).getblThu());
        holder.friCheckBox.setChecked(listData.get(position).getblFri());
        holder.satCheckBox.setChecked(listData.get(position).getblSat());

         //ステータス
        String strWkl = listData.get(position).getstrWkl();
        // strWkl must not be null here, because switching on a null String throws
        // NullPointerException. Values other than these two keep whatever visibilities the
        // recycled view had from its previous row.
        switch(strWkl){
            case "WEEKLY":
                // INVISIBLE rather than GONE keeps the hidden views' space, so the row layout does
                // not shift between schedule types.
                holder.execdayView.setVisibility(View.INVISIBLE);
                holder.sunCheckBox.setVisibility(View.VISIBLE);
                holder.monCheckBox.setVisibility(View.VISIBLE);
                holder.tueCheckBox.setVisibility(View.VISIBLE);
                holder.wedCheckBox.setVisibility(View.VISIBLE);
                holder.thuCheckBox.setVisibility(View.VISIBLE);
                holder.friCheckBox.setVisibility(View.VISIBLE);
                holder.satCheckBox.setVisibility(View.VISIBLE);
                break;
            case "ONCE":
                holder.execdayView.setVisibility(View.VISIBLE);
                holder.sunCheckBox.setVisibility(View.INVISIBLE);
                holder.monCheckBox.setVisibility(View.INVISIBLE);
                holder.tueCheckBox.setVisibility(View.INVISIBLE);
                holder.wedCheckBox.setVisibility(View.INVISIBLE);
                holder.thuCheckBox.setVisibility(View.INVISIBLE);
                holder.friCheckBox.setVisibility(View.INVISIBLE);
                holder.satCheckBox.setVisibility(View.INVISIBLE);
                break;
        }
        return convertView;
    }


    /**
     * Caches a row's child views, one per field shown, so getView can rebind them without looking
     * them up again.
     */
    static class ViewHolder {
        TextView urlView;
        TextView execdayView;
        TextView exectimeView;
        CheckBox onoffCheckBox;
        CheckBox sunCheckBox;
        CheckBox monCheckBox;
        CheckBox tueCheckBox;
        CheckBox wedCheckBox;
        CheckBox thuCheckBox;
        CheckBox friCheckBox;
        CheckBox satCheckBox;
    }
}
