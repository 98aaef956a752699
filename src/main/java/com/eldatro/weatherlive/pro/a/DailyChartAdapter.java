/*
 * Feeds a RecyclerView with one vertical temperature bar per DailyChartItem. onCreateViewHolder
 * inflates item_chart_daily using the constructor's Context. onBindViewHolder writes the min and
 * max labels, then sizes the bar, the max label's top margin and the container from the item's
 * values. Any holder passed in is cast to DailyChartViewHolder, so only holders created here may
 * be bound.
 */
package com.eldatro.weatherlive.pro.a;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.weatherlive.pro.R;
import com.eldatro.weatherlive.pro.custom.DailyChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The list is held as given and read on every bind and count, so changes to it show only after
     * the adapter is notified.
     */
    private List<DailyChartItem> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDailyHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDailyHolder(((DailyChartViewHolder) holder), position);
    }


    //viewHolder class
    public class DailyChartViewHolder extends RecyclerView.ViewHolder {

        public TextView tempMin, tempMax;
        public LinearLayout chartContainer;
        public ImageView chartIcon;

        public DailyChartViewHolder(View view) {
            super(view);
            tempMax = (TextView) view
                    .findViewById(R.id.tv_temp_max);
            tempMin = (TextView) view
                    .findViewById(R.id.tv_temp_min);
            chartContainer = (LinearLayout) view.findViewById(R.id.ll_container_chart_daily);
            chartIcon = (ImageView) view.findViewById(R.id.iv_chart_item_daily);

        }
    }

    public DailyChartAdapter(Context context, List<DailyChartItem> items) {
        this.context = context;
        this.items = items;
    }

    public DailyChartViewHolder createDailyHolder(ViewGroup parent, int viewType) {
        DailyChartViewHolder h = new DailyChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false));
        return h;
    }

    public void bindDailyHolder(DailyChartViewHolder holder, int position) {

        StringBuilder min = new StringBuilder();
        StringBuilder max = new StringBuilder();
        // The leading space is stripped again by trim at setText, so the label shows just the
        // number and any degree mark.
        min.append(" ").append(items.get(position).minTemp);
        max.append(" ").append(items.get(position).maxTemp);
        // The degree mark is added only on API 21 and later; older devices show the bare number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            min.append("ᵒ");
            max.append("ᵒ");
        }
        holder.tempMin.setText(min.toString().trim());
        holder.tempMax.setText(max.toString().trim());

        applyChartSizes(holder.chartIcon, holder.tempMax, holder.chartContainer, items.get(position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Scales the bar, the max-temperature offset and the container from a 120dp chart height
    private void applyChartSizes(View icon, View temp, LinearLayout chartContainer, DailyChartItem chartItem) {
        try {
            // Integer division runs first, dropping the remainder: if 120dp converts to 240px and
            // totalRange is 7, each degree is 34px, so a dayRange of 5 gives 170px. A totalRange
            // of 0 throws, which is caught and logged below.
            int iconHeight = (
                    (UtilsLib.convertDPtoPixel(context, 120) / chartItem.totalRange) * chartItem.dayRange);
            // Moves the max label down by the degrees this day's max differs from highestMaxTemp,
            // on the same pixels-per-degree scale; Math.abs keeps the margin non-negative.
            int diff =
                    ((UtilsLib.convertDPtoPixel(context, 120) / chartItem.totalRange) *
                            Math.abs(chartItem.highestMaxTemp - chartItem.maxTemp));

            LinearLayout.LayoutParams iconLp = (LinearLayout.LayoutParams) icon.getLayoutParams();
            iconLp.height = iconHeight;
            icon.setLayoutParams(iconLp);

            LinearLayout.LayoutParams tempLp = (LinearLayout.LayoutParams) temp.getLayoutParams();
            tempLp.topMargin = diff;
            temp.setLayoutParams(tempLp);

            LinearLayout.LayoutParams chartLp = (LinearLayout.LayoutParams) chartContainer.getLayoutParams();
            // chartHeight is used as a pixel height directly, not converted from dp.
            chartLp.height = chartItem.chartHeight;
            chartContainer.setLayoutParams(chartLp);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
