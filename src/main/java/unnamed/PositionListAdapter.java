/*
 * Shows open position orders in a ListView as two sections, each headed by a row whose entry in
 * the item list is null. fillItems splits the given orders by isDeferStatus1, writes a null header
 * plus that group into the inherited items list, and records each header's title in sectionTitles
 * under the header's index. getItemViewType tells header rows from order rows only by that null,
 * and getView inflates or reuses the matching layout. bindItem fills an order row with direction,
 * time, stop-loss or stop-profit, profit and close-out state. User actions go to the
 * PositionActionListener from setListener, and nothing is sent while it is null.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.yy.qihuo.R;

import java.util.ArrayList;
import java.util.List;

public class PositionListAdapter extends BaseListAdapter<PositionOrder> {
    /**
     * These are the two view types returned by getItemViewType; their number must match
     * getViewTypeCount so that ListView recycles header rows and order rows separately.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Maps a header row's index in items to its title. It is filled only by fillItems and read by
     * getView with the row position, so its keys must stay in step with items.
     */
    private SparseArray<String> sectionTitles = new SparseArray<>();//记录header title

    public PositionListAdapter(Context context, List<PositionOrder> items) {
        super(context, items);
    }

    /**
     * Rebuilds both sections from the given list and redraws. A null list leaves the current rows
     * and titles unchanged but still triggers a redraw.
     */
    public void setItems(List<PositionOrder> items) {
        fillItems(items);

        notifyDataSetChanged();
    }

    /**
     * Orders with isDeferStatus1 go to group b and all others to group a, each keeping its input
     * order. For example, three a orders and two b orders give items [null, a0, a1, a2, null, b0,
     * b1] with titles stored at 0 and 4. An empty group adds no header, so a group that stands
     * alone starts at index 0.
     */
    private void fillItems(List<PositionOrder> data) {
        if (data != null) {
            // Titles and rows are both cleared before refilling, so headers from an earlier list
            // do not remain at old indices.
            sectionTitles.clear();
            items.clear();

            List<PositionOrder> a = new ArrayList<>();
            List<PositionOrder> b = new ArrayList<>();

            for (int i = 0, s = data.size(); i < s; i++) {
                if (data.get(i).isDeferStatus1()) {
                    b.add(data.get(i));
                } else {
                    a.add(data.get(i));
                }
            }

            int sectionA = 0;
            if (a.size() != 0) {
                sectionTitles.put(sectionA, "日内持仓");
                items.add(null);//添加a分类的header
                items.addAll(a);
            }
            int sectionB;
            // The second header comes after the first header and all a rows, hence a.size() + 1.
            // When a is empty, it takes index 0.
            if (a.size() == 0) {
                sectionB = sectionA;
            } else {
                sectionB = a.size() + 1;
            }

            if (b.size() != 0) {
                sectionTitles.put(sectionB, "长线持仓");
                items.add(null);//添加b分类的header
                items.addAll(b);
            }
        }
    }

    @Override
    public List<PositionOrder> getItems() {
        return items;
    }

    private PositionActionListener listener;

    public void setListener(PositionActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the null placeholders written by fillItems become headers; every other entry is
        // drawn as an order row.
        return items.get(position) == null ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ListView only hands back a convertView that was created for the same view type, so the
        // tag read in each branch is the holder or the header TextView that this branch stored.
        if (getItemViewType(position) == TYPE_ITEM) {//详细信息
            PositionViewHolder holder;
            if (convertView == null) {
                convertView = inflateItem(R.layout.listitem_position_home, parent);

                // The holder stores itself as the view's tag in its constructor, and the else
                // branch relies on that.
                holder = new PositionViewHolder(convertView);
            } else {
                holder = (PositionViewHolder) convertView.getTag();
            }
            bindItem(holder, items.get(position), position);
        } else {//headers
            TextView tvHeader;
            TextView tvClose;
            if (convertView == null) {
                convertView = inflateItem(R.layout.listitem_position_header_overnight, parent);

                tvHeader = (TextView) convertView.findViewById(R.id.tv_header);
                tvClose = (TextView) convertView.findViewById(R.id.tv_close_all);
                // Only the title view is kept in the tag; the close-all button is looked up again
                // on each bind.
                convertView.setTag(tvHeader);
            } else {
                tvHeader = (TextView) convertView.getTag();
                tvClose = (TextView) convertView.findViewById(R.id.tv_close_all);
            }
            // The title is read by row position, which for a header is the index fillItems stored
            // it under.
            tvHeader.setText(sectionTitles.get(position));
            // A new listener is attached on every bind, replacing the one from the row's earlier
            // use.
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onCloseAll();
                }
            });
        }
        return convertView;
    }

    /**
     * Fills one order row and wires its click actions. The listeners capture this order and
     * position, and they are replaced whenever the row is rebound for another position.
     */
    private void bindItem(PositionViewHolder holder, final PositionOrder order, final int position) {
        if (order == null)
            return;
        Resources resources = context.getResources();

        // The values dpToPx returns for these color resources are used directly as text colors:
        // the red resource for profit and the green one for loss.
        int profitColor = dpToPx(R.color.red_main1);
        int deficitColor = dpToPx(R.color.green_main1);
        StringBuilder builder = new StringBuilder(order.getProductName())
                .append(" ").append(order.getHoldCount())
                .append(context.getString(R.string.hands));
        holder.name.setText(builder);
        // Each direction, long or short, gets its own label and its own background drawable.
        holder.statusText.setText(order.isLongPosition() ? "看多" : "看空");
        Drawable background;
        if (!order.isLongPosition()) {
            background = resources.getDrawable(R.drawable.shape_solid_g_corner3);
        } else {
            background = resources.getDrawable(R.drawable.shape_solid_o_corner3);
        }
        holder.statusText.setBackgroundDrawable(background);
        String timeStr = "";
        // The time line depends on the defer status. Statuses 0 and 2 show the clearance time, and
        // status 1 shows the expiry time unless isDiffContract replaces it with a fixed text. Any
        // other status leaves the line empty.
        if (order.isDeferStatus0()) {
            timeStr = "清仓: " + order.getClearanceTimeShow();
        } else if (order.isDeferStatus1()) {
            timeStr = "到期: " + order.getExpireTimeShow();
            if (order.isDiffContract()) {
                timeStr = "已开启永续递延";
            }
        } else if (order.isDeferStatus2()) {
            timeStr = "清仓: " + order.getClearanceTimeShow();
        }
        holder.dealTime.setText(timeStr);

        String unit = order.getUnit();
        double profitOrigin = order.getProfitOrigin();
        SpannableString ssb;

        // Colors are reset on every bind because rows are recycled and the trailing-stop branch
        // below can override the stop-loss color.
        holder.stopLoss.setTextColor(deficitColor);
        holder.stopProfit.setTextColor(profitColor);
        int appTheme2 = dpToPx(R.color.gray_main2);
        // Trailing-stop orders show the stop-loss line and hide the stop-profit line in both
        // branches below.
        if (order.isTrailStopOrder()) {
            holder.stopLoss.setTextColor(appTheme2);
            if (!order.isMoveStopPriceNull()) {
                double stopLoss2 = order.getTrailStopLoss2();//追踪止损判断盈亏（个人）
                // The global stop-loss rate is negated so it can be compared with the trailing
                // value on the same signed scale. A positive trailing value switches the line to
                // the red resource.
                double stopLoss1 = 0 - order.getStopLossRate();//止损比例判断亏损（全局）
                if (stopLoss2 > 0) {
                    holder.stopLoss.setTextColor(dpToPx(R.color.red_main1));
                }
                holder.stopLoss.setVisibility(View.VISIBLE);
                // The lower value decides which text is shown. With a stop-loss rate of 50,
                // stopLoss1 is -50, so a trailing value of -60 shows getAllStopLossShow while -40
                // shows getTrailStopLossShow.
                if (stopLoss2 < stopLoss1) {
                    ssb = TextHelper.buildRelativeSizeSpan(order.getAllStopLossShow(), 1.0f, unit + " 追踪止损 ");
                } else {
                    ssb = TextHelper.buildRelativeSizeSpan(order.getTrailStopLossShow(), 1.0f, unit + " 追踪止损 ");
                }
                holder.stopLoss.setText(ssb);

            } else {
                // Without a trailing stop price, the order's overall stop-loss text is shown
                // instead.
                holder.stopLoss.setVisibility(View.VISIBLE);
                ssb = TextHelper.buildRelativeSizeSpan(order.getAllStopLossShow(), 1.0f, unit + " 追踪止损 ");
                holder.stopLoss.setText(ssb);
            }
            holder.stopProfit.setVisibility(View.GONE);
        } else {
            // Plain orders show a single line: the stop loss while the profit is negative, and the
            // stop profit at zero or above.
            if (profitOrigin < 0) {
                holder.stopProfit.setVisibility(View.GONE);
                holder.stopLoss.setVisibility(View.VISIBLE);
                ssb = TextHelper.buildColoredSuffix(order.getAllStopLossShow(), " " + unit + "止损 ", appTheme2);
                holder.stopLoss.setText(ssb);
            } else {
                holder.stopProfit.setVisibility(View.VISIBLE);
                ssb = TextHelper.buildColoredSuffix(order.getAllStopProfitShow(), " " + unit + "止盈 ", appTheme2);
                holder.stopProfit.setText(ssb);
                holder.stopLoss.setVisibility(View.GONE);
            }
        }

        holder.points.setText(order.getBuyPriceShow() + "→" + order.getSalePriceShow());
        String profitSymbol = "";//数字前的标志(+ or 空)
        // Zero counts as profit, so it gets the profit color and a plus sign; negative amounts get
        // no added prefix.
        if (profitOrigin >= 0) {
            holder.earnings.setTextColor(profitColor);
            profitSymbol = "+";
        } else {
            holder.earnings.setTextColor(deficitColor);
        }
        ssb = TextHelper.buildColoredRelativeSpan(profitSymbol
                        + PriceFormatter.formatTwoDecimalsHalfUp((Number) profitOrigin), 0.5f, appTheme2,
                unit);
        holder.earnings.setText(ssb);

        // Only an open market or a sale-only market shows the filled close-out button. Otherwise
        // the button shows the rest or closed text on a transparent background.
        if (order.isMarketOpen() || order.isMarketSaleOnly()) {
            holder.closeOut.setText(R.string.market_price_sale);
            holder.closeOut.setBackgroundResource(R.drawable.shape_solid_purple_corner3);
            holder.closeOut.setTextColor(ContextCompat.getColor(context, R.color.white1));
        } else {
            holder.closeOut.setBackgroundColor(Color.TRANSPARENT);
            holder.closeOut.setTextColor(ContextCompat.getColor(context, R.color.purple_main3));
            if (order.isMarketRest()) {
                holder.closeOut.setText(R.string.trade_status_break);
            } else {
                holder.closeOut.setText(R.string.trade_status_close);
            }
        }

        // The expanded state is kept on the order itself through isShowBottom, so it survives row
        // recycling; the upLayout click below toggles it.
        holder.bottomLayout.setVisibility(order.isShowBottom() ? View.VISIBLE : View.GONE);

        holder.upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is fetched again by position, and the whole list is redrawn so this
                // row rebinds with its bottom layout shown or hidden.
                PositionOrder item = (PositionOrder) getItem(position);
                if (item != null) {
                    item.setShowBottom(!item.isShowBottom());
                }
                notifyDataSetChanged();
            }
        });
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(order);
                }

            }
        });
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetail(order);
                }
            }
        });
        holder.quotationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onQuotation(order);
            }
        });
        holder.closeOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that ClickGuard reports as too fast are dropped. The listener receives
                // the row position, which counts header rows, so the first order in the first
                // section is position 1.
                if (!ClickGuard.isFastClick()) {
                    if (listener != null)
                        listener.onCloseOut(position);
                }
            }
        });
    }

    /**
     * Holds the views of one order row. It is created once per inflated row and then reused
     * through the view's tag.
     */
    class PositionViewHolder {
        LinearLayout upLayout;
        View bottomLayout;

        TextView name;
        TextView dealTime;//成交时间
        TextView statusText;

        TextView stopLoss;//止损
        TextView stopProfit;//止盈
        TextView earnings;//预计盈亏
        TextView points;
        TextView closeOut;
        ImageView arrow;

        View detailLayout;
        View quotationLayout;
        View editLayout;

        public PositionViewHolder(View view) {
            upLayout = (LinearLayout) view.findViewById(R.id.layout_up);
            bottomLayout = view.findViewById(R.id.layout_bottom);
            name = (TextView) view.findViewById(R.id.name);
            dealTime = (TextView) view.findViewById(R.id.dealTime);
            statusText = (TextView) view.findViewById(R.id.tv_stauts);
            stopLoss = (TextView) view.findViewById(R.id.stop_loss);
            stopProfit = (TextView) view.findViewById(R.id.stop_profit);
            earnings = (TextView) view.findViewById(R.id.earnings);
            points = (TextView) view.findViewById(R.id.points);
            closeOut = (TextView) view.findViewById(R.id.tv_close_out);
            arrow = (ImageView) view.findViewById(R.id.arrow);

            detailLayout = view.findViewById(R.id.lay_detail);
            quotationLayout = view.findViewById(R.id.lay_quotation);
            editLayout = view.findViewById(R.id.lay_edit);

            view.setTag(this);
        }
    }

    /**
     * Callbacks for the actions on header and order rows; the adapter only forwards the clicks to
     * them.
     */
    public interface PositionActionListener {
        void onCloseAll();

        void onEdit(PositionOrder data);

        void onCloseOut(int position);

        void onDetail(PositionOrder data);

        void onQuotation(PositionOrder data);
    }
}
