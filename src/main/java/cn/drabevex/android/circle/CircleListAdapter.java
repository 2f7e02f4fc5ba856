/*
 * Binds each circle to a list row showing its logo, its name followed by a styled hot-quantity
 * label, and its description. Tapping a row records a click event and opens
 * CirclePostListActivity, passing the circle's name as "title" and its id as "circleId".
 */
package cn.drabevex.android.circle;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;

import com.bumptech.glide.Glide;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.image.ImageQualityUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

public class CircleListAdapter extends CommonHeaderFooterAdapter<Circle> {

    public CircleListAdapter(EasyActivity activity) {
        super(activity, R.layout.circle_list_item);
    }

    @Override
    public void convert(ViewHolder holder, final Circle item, int position) {
        if (item != null) {
            ImageView logoImage = holder.getView(R.id.circle_list_item_logo);
            // Loading through the application context keeps the request independent of the
            // activity. The same default image serves as both placeholder and error image.
            Glide.with(activity.getApplicationContext()).load(ImageQualityUtils.getImageQualityUrl(activity, item.getCircleLogo(), 1)).placeholder(R.drawable.image_default).error(R.drawable.image_default).into(logoImage);

            // The two trailing spaces separate the name from the suffix. Only the suffix gets the
            // 12dp size (the true flag selects dip units) and the secondary text color.
            holder.setText(R.id.circle_list_item_title, new Spanny(item.getCircleName() + "  ").append("热度:" + item.getHotQty(), new AbsoluteSizeSpan(12, true), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_item_second_text))));
            holder.setText(R.id.circle_list_item_desc, "" + item.getCircleDesc());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is logged before navigating, so the event is recorded even if the
                    // activity launch fails.
                    AppAgentUtils.onEvent(activity, "CIRCLE_LIST_ITEM_CLICK", "CIRCLE_POST_LIST");
                    activity.startActivity(new Intent(activity, CirclePostListActivity.class).putExtra("title", item.getCircleName()).putExtra("circleId", item.getCircleId()));
                }
            });
        }
    }
}
