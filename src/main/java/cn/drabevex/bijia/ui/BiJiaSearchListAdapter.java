/*
 * Binds BiJiaGoods items into rows of a list adapter that supports headers and footers. convert
 * fills one row with its image, labelled name, price, seller text, sales count and shipping text,
 * and makes the row open BiJiaDetailActivity. getPage works out how many pages of 44 items the
 * loaded list spans. The hosting activity is passed to the base adapter and used here for strings,
 * image URLs and starting the detail screen.
 */
package cn.drabevex.bijia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.entity.BiJiaGoods;

import com.bumptech.glide.Glide;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.text.style.RadiusBackgroundSpan;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.image.ImageQualityUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

public class BiJiaSearchListAdapter extends CommonHeaderFooterAdapter<BiJiaGoods> {

    /**
     * Uses the default row layout. A layout passed to the two-argument constructor must contain
     * the same view ids, because convert looks each view up by id.
     */
    public BiJiaSearchListAdapter(EasyActivity activity) {
        this(activity, R.layout.bijia_search_list_item);
    }

    public BiJiaSearchListAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    //页码从1开始
    @Override
    public int getPage() {
        // Rounds the list size up to whole pages of 44: 88 items give 88/44 = 2, and 89 items give
        // 89/44+1 = 3. A null or empty list gives 0.
        final int PAGE_LIMIT = 44;
        if (getList() != null && getList().size() > 0) {
            if (getList().size() % PAGE_LIMIT == 0) {
                return getList().size() / PAGE_LIMIT;
            } else {
                return getList().size() / PAGE_LIMIT + 1;
            }
        }
        return 0;
    }

    @Override
    public void convert(ViewHolder holder, final BiJiaGoods item, int position) {
        if (item != null) {
            // Only the first image is loaded. With no images, a recycled row drops its pending load
            // and shows the placeholder instead of the previous item's picture.
            if (item.getImg()!=null && item.getImg().size()>0) {
                // Glide is bound to the application context, and the first image URL is passed
                // through ImageQualityUtils before loading. The default image covers both the
                // loading and the failed state.
                Glide.with(activity.getApplicationContext())
                        .load(ImageQualityUtils.getImageQualityUrl(activity, item.getImg().get(0)))
                        .placeholder(R.drawable.image_default).error(R.drawable.image_default).into((ImageView) holder.getView(R.id.bijia_search_list_item_logo));
            } else {
                Glide.clear((ImageView) holder.getView(R.id.bijia_search_list_item_logo));
                holder.setImageResource(R.id.bijia_search_list_item_logo, R.drawable.image_default);
            }

            // One getTbIsTmall() == "1" check picks both the label text and its background colour,
            // and any other value, null included, gets the second label. The label is drawn at 0.9
            // relative size on a rounded background, and the goods name after it is parsed as
            // HTML.
            holder.setText(R.id.bijia_search_list_item_name, new Spanny(TextUtils.equals(item.getTbIsTmall(), "1")?activity.getString(R.string.goods_detail_type_tmall):activity.getString(R.string.goods_detail_type_taobao),
                    new RelativeSizeSpan(0.9f), new RadiusBackgroundSpan(6, TextUtils.equals(item.getTbIsTmall(), "1") ? Color.parseColor("#FF0036") : Color.parseColor("#FF6537")))
                    .append(Html.fromHtml(item.getGoodsName())));

            // The double is concatenated as is, so 19.9 shows as ￥19.9 and 20 shows as ￥20.0.
            holder.setText(R.id.bijia_search_list_item_price, new Spanny("￥" + item.getSalePrice()));

            holder.setText(R.id.bijia_search_list_item_nick, item.getNick());
            // The count text is always set, but the view is hidden when the count is zero or
            // negative.
            holder.setText(R.id.bijia_search_list_item_sale_qty, activity.getString(R.string.goods_list_item_tips_saleqty_info, "" + item.getTbSaleQty()));
            holder.setVisibility(R.id.bijia_search_list_item_sale_qty, item.getTbSaleQty() > 0 ? View.VISIBLE : View.GONE);

            holder.setText(R.id.bijia_search_list_item_shipping, item.getShippingDesc(activity));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound item itself goes under the "goods" extra. It is declared final so
                    // the anonymous listener can capture it.
                    activity.startActivity(new Intent(activity, BiJiaDetailActivity.class).putExtra("goods", item));
                }
            });

        }
    }
}
