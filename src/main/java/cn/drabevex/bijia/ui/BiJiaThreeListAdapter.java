/*
 * Reuses the search list's row binding for BiJiaThreeListActivity, then replaces each row's
 * shipping line with the coupon value: a coupon value of 5.0 shows 可领5.0元券. getPage keeps the
 * parent's rounding to pages of 44, so 45 items give 2 pages.
 */
package cn.drabevex.bijia.ui;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.entity.BiJiaGoods;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

public class BiJiaThreeListAdapter extends BiJiaSearchListAdapter {

    public BiJiaThreeListAdapter(EasyActivity activity) {
        this(activity, R.layout.bijia_search_list_item);
    }

    public BiJiaThreeListAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    //页码从1开始
    @Override
    public int getPage() {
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
        super.convert(holder, item, position);

        if (item != null) {

            // Runs after super.convert, so this text replaces what getShippingDesc produced. A
            // null item skips both.
            holder.setText(R.id.bijia_search_list_item_shipping, "可领"+item.getCouponValue()+"元券");

        }
    }
}
