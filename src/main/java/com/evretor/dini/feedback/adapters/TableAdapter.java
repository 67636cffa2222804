/*
 * Feeds a list of TableModel entries to an AdapterView, one cell per entry, each showing the title
 * in the semibold font and a square image sized as a fraction of the screen width. Views are
 * recycled: a cell is inflated and given a holder only when no old view is offered, and each call
 * then resets the text and the image size on the reused view.
 */
package com.evretor.dini.feedback.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evretor.dini.feedback.Models.GridViewLayout;
import com.evretor.dini.feedback.Models.TableModel;
import com.evretor.dini.feedback.R;
import com.evretor.dini.feedback.SuperClass.BaseActivity;
import com.evretor.dini.feedback.network.ConnectionStatus;

import java.util.ArrayList;

public class TableAdapter extends BaseAdapter {
    private ArrayList<TableModel> tables;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Computed once, when the adapter is built, from the width that BaseActivity.onCreate stores;
     * integer division truncates, so a 1080-pixel screen gives 14040 / 100 = 140 pixels.
     */
    private int imageSize = (13 * ConnectionStatus.screenWidth) / 100;

    public TableAdapter(ArrayList<TableModel> tables, Context context) {
        this.tables = tables;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tables.size();
    }

    @Override
    public Object getItem(int position) {
        return tables.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TableViewHolder holder;

        final TableModel table = tables.get(position);

        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        Log.i("ADAPTER", "getview");

        if (convertView == null) {

            Log.i("ADAPTER", "create");

            holder = new TableViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.table_item_layout, parent, false);

            holder.nameText = (TextView) convertView.findViewById(R.id.table_name);
            holder.gridImage = (ImageView) convertView.findViewById(R.id.table_grid_image);
            holder.gridLayout = (GridViewLayout) convertView.findViewById(R.id.grid_item_layout);

            convertView.setTag(holder);
        } else {
            // The tag set when the view was inflated gives back its holder without repeating
            // findViewById.
            holder = (TableViewHolder) convertView.getTag();
        }

        // Set on each call, not only at inflation, because a recycled view still carries the
        // previous entry's text and size.
        holder.nameText.setTypeface(BaseActivity.fontSemibold);
        holder.nameText.setTextColor(context.getResources().getColor(R.color.font_black));
        holder.nameText.setText("" + table.getTitle());

        holder.gridImage.getLayoutParams().height = imageSize;
        holder.gridImage.getLayoutParams().width = imageSize;

        return convertView;
    }

    private static class TableViewHolder {
        TextView nameText;
        ImageView gridImage;
        GridViewLayout gridLayout;
    }
}
