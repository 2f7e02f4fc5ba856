/*
 * Binds each Goods to a recycled goods_list_item row. The row gets the first picture through Glide
 * at a quality-adjusted url, the name parsed as HTML, the price, and a sales line hidden for zero
 * sales. A click hands the item to AlibcTradeUtils.openUrl. The inherited activity field supplies
 * the context for image loading, string formatting and the trade call.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;
import cn.drabevex.android.alibctrade.AlibcTradeUtils;

import com.bumptech.glide.Glide;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.util.image.ImageQualityUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

/**
 * Goods rows with picture, name, price and sales. A tap opens the goods in Taobao.
 */
public class GoodsListAdapter extends CommonHeaderFooterAdapter<Goods> {

    public GoodsListAdapter(EasyActivity activity) {
        super(activity, R.layout.goods_list_item);
    }

    @Override
    public void convert(ViewHolder holder, final Goods item, int position) {
        // A null item leaves the row's views as the previously bound item left them.
        if (item != null) {
            ImageView imageView = holder.getView(R.id.goods_list_item_img);
            if (item.getImg() != null && item.getImg().size() > 0) {
                // Loading with the application context ties the request to the application, not
                // the activity. The default drawable covers both loading and failure.
                Glide.with(activity.getApplicationContext())
                        .load(ImageQualityUtils.getImageQualityUrl(activity, item.getImg().get(0)))
                        .placeholder(R.drawable.image_default).error(R.drawable.image_default).into(imageView);
            } else {
                // Rows are recycled, so a goods without pictures must not keep the last one.
                imageView.setImageResource(R.drawable.image_default);
            }
            // Html.fromHtml turns markup in the name into styled text; a null name becomes empty.
            holder.setText(R.id.goods_list_item_name, item.getGoodsName() == null ? "" : Html.fromHtml(item.getGoodsName()));
            holder.setText(R.id.goods_list_item_price, "￥" + item.getSalePrice());
            // The count is formatted into the string resource even when the next line hides it.
            holder.setText(R.id.goods_list_item_sale_qty, activity.getString(R.string.goods_list_item_tips_saleqty_info, "" + item.getTbSaleQty()));
            holder.setVisibility(R.id.goods_list_item_sale_qty, item.getTbSaleQty() > 0 ? View.VISIBLE : View.GONE);

            // Each bind creates a new listener that captures the current item, so a recycled row
            // opens the goods it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlibcTradeUtils.openUrl(activity, item);
                }
            });
        }
    }
}
