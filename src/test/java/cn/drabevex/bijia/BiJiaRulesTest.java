/*
 * Checks the rules behind the bijia screens without full user flows. Parsers get hand-made JSON
 * with keys missing or of the wrong type, and they must return empty or partly filled goods
 * instead of throwing. Activities whose parse methods are instance methods are built without
 * setup, so no lifecycle runs. The refusal test also expects that refused searches leave the
 * search history empty.
 */
package cn.drabevex.bijia;

import static cn.drabevex.bijia.HomeJobsTest.main;
import static cn.drabevex.bijia.HomeJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.drabevex.bijia.entity.BiJiaGoods;
import cn.drabevex.bijia.http.BiJiaHttpClient;
import cn.drabevex.bijia.ui.BiJiaDetailActivity;
import cn.drabevex.bijia.ui.BiJiaSearchImageListActivity;
import cn.drabevex.bijia.ui.BiJiaSearchListActivity;
import cn.drabevex.bijia.ui.BiJiaSearchListAdapter;
import cn.drabevex.bijia.ui.BiJiaThreeListActivity;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.dailycoupon.ui.goods.GoodsSearchHistoryUtils;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;
import cn.drabevex.stub.StandInServer;

import com.dalviria.easyandroid.imageselector.ImageSelectorActivity;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the screens rest on: parsers, page numbers, history, links and what is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BiJiaRulesTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * Throws if the text is not a JSON object, so every reply below must be an object at its top
     * level.
     */
    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void parsersSkipMissingKeys() {
        // Each reply lacks a key, or has the wrong type, at one level of the data.pageList or
        // mods.itemlist paths, and each must give an empty list from both parsers.
        for (String reply : new String[]{"{}", "{\"data\":[]}", "{\"data\":{\"pageList\":{}}}", "{\"mods\":{\"itemlist\":{}}}"}) {
            assertEquals(0, BiJiaHttpClient.parseMamaSearch(json(reply)).size());
            assertEquals(0, BiJiaHttpClient.parseTaobaoSearch(json(reply)).size());
        }
        // The 1 inside pageList is not an object and is expected to be dropped, which leaves only
        // the second entry.
        List<BiJiaGoods> mama = BiJiaHttpClient.parseMamaSearch(json("{\"data\":{\"pageList\":[1,{\"title\":null,\"sameItemPid\":\"77\"}]}}"));
        assertEquals(1, mama.size());
        // A missing shipping value reads as -1; the 0 is the delta for the double comparison.
        assertEquals(-1, mama.get(0).getShipping(), 0);
        // With no image the list is empty rather than null, while the null title and the missing
        // uniqPid stay null.
        assertTrue(mama.get(0).getImg().isEmpty() && mama.get(0).getUniqPid() == null && mama.get(0).getGoodsName() == null);

        BiJiaGoods auction = BiJiaHttpClient.parseTaobaoSearch(json("{\"mods\":{\"itemlist\":{\"data\":{\"auctions\":[{\"pic_url\":\"//img.alicdn.com/a.jpg\","
                + "\"view_sales\":\"1.5万人付款\",\"shopcard\":{},\"i2iTags\":{\"samestyle\":{\"url\":\"/search?uniqpid=-42&nid=9\"}}}]}}}}")).get(0);
        // A protocol-relative pic_url gains an https: prefix.
        assertEquals(Collections.singletonList("https://img.alicdn.com/a.jpg"), auction.getImg());
        // The sales text "1.5万人付款" gives 15000: 1.5 times the ten thousand that 万 stands for.
        assertEquals(15000, auction.getTbSaleQty());
        // uniqPid is read from the same-style url's query and keeps its minus sign.
        assertEquals("-42", auction.getUniqPid());
        assertEquals(-1, auction.getShipping(), 0);
        // An empty shopcard leaves the Tmall flag null.
        assertNull(auction.getTbIsTmall());

        // Built but not set up, so parseJsonObject runs with no lifecycle having happened.
        BiJiaThreeListActivity three = Robolectric.buildActivity(BiJiaThreeListActivity.class).get();
        // A non-zero code gives no goods even when data is present. Type 4 gives none even with
        // code 0, while type 2 below parses.
        assertEquals(0, three.parseJsonObject(1, json("{\"code\":1,\"message\":\"x\",\"data\":[{}]}")).size());
        assertEquals(0, three.parseJsonObject(4, json("{\"code\":0,\"message\":\"ok\",\"data\":[{}]}")).size());
        // Pic is prefixed with https: like pic_url, and an empty sameItemPid becomes null.
        BiJiaGoods bare = three.parseJsonObject(2, json("{\"code\":0,\"message\":\"ok\",\"data\":[{\"Pic\":\"//p.jpg\",\"sameItemPid\":\"\"}]}")).get(0);
        assertEquals(Collections.singletonList("https://p.jpg"), bare.getImg());
        assertTrue(bare.getUniqPid() == null && bare.getTbUrl() == null && bare.getTbIsTmall() == null);

        BiJiaSearchImageListActivity image = Robolectric.buildActivity(BiJiaSearchImageListActivity.class).get();
        assertEquals(0, image.parseTaobaoImageSearch(json("{\"mods\":{\"itemlist\":{\"data\":{\"collections\":[]}}}}")).size());
        // In image search a uniqpid of -1 becomes the empty string, unlike the text search above,
        // which keeps -42.
        assertEquals("", image.parseTaobaoImageSearch(json("{\"mods\":{\"itemlist\":{\"data\":{\"collections\":[{\"auctions\":[{\"nid\":\"5\","
                + "\"i2iTags\":{\"samestyle\":{\"url\":\"?uniqpid=-1\"}}}]}]}}}}")).get(0).getUniqPid());
    }

    @Test
    public void pagesHistoryAndLinks() {
        // Built but not set up; it serves only as the Context for the adapter.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        BiJiaSearchListAdapter adapter = new BiJiaSearchListAdapter(activity);
        StringBuilder pages = new StringBuilder();
        // Sizes 0, 44, 45 and 88 give pages 0, 1, 2 and 2, so a page holds 44 rows and a partly
        // filled page counts as the next page.
        for (int size : new int[]{0, 44, 45, 88}) {
            adapter.setItems(new ArrayList<>(Collections.nCopies(size, new BiJiaGoods())));
            pages.append(adapter.getPage());
        }
        assertEquals("0122", pages.toString());
        // The holder is made by hand and its logo given a red drawable first, to show that binding
        // goods with no image still replaces what the row showed before.
        ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        ImageView logo = row.getView(R.id.bijia_search_list_item_logo);
        Drawable earlier = new ColorDrawable(Color.RED);
        logo.setImageDrawable(earlier);
        BiJiaGoods bare = new BiJiaGoods();
        bare.setGoodsName("无图");
        adapter.setItems(Collections.singletonList(bare));
        adapter.onBindViewHolder(row, 0);
        assertNotSame(earlier, logo.getDrawable());

        Context context = RuntimeEnvironment.getApplication();
        // Adding "a" twice leaves a single "a", and the list reads "a" then "b".
        for (String key : new String[]{"a", "b", "a"}) {
            GoodsSearchHistoryUtils.historyAdd(context, key);
        }
        assertEquals(Arrays.asList("a", "b"), GoodsSearchHistoryUtils.historyList(context));

        BiJiaGoods goods = new BiJiaGoods();
        goods.setTbUrl("https://item.taobao.com/item.htm?id=7");
        goods.setCouponActivityId("");
        // With an empty coupon activity id, the coupon link is the goods' own tbUrl.
        assertEquals(goods.getTbUrl(), GoodsUtils.getCouponUlandUrl(activity, goods));
    }

    @Test
    public void refusals() throws Exception {
        // An item link, a plain http link and an empty string must each close the search list
        // during setup.
        for (String text : new String[]{"https://item.taobao.com/item.htm?id=1", "http://a.cn", ""}) {
            assertTrue(Robolectric.buildActivity(BiJiaSearchListActivity.class,
                    new Intent().putExtra("searchInfo", text)).setup().get().isFinishing());
        }
        // None of the refused searches may have been written to history.
        assertTrue(GoodsSearchHistoryUtils.historyList(RuntimeEnvironment.getApplication()).isEmpty());
        // A photo path that does not exist also closes the photo search.
        assertTrue(Robolectric.buildActivity(BiJiaSearchImageListActivity.class,
                new Intent().putExtra("filePath", "/no/such.jpg")).setup().get().isFinishing());
        // Detail started with no extras closes.
        assertTrue(Robolectric.buildActivity(BiJiaDetailActivity.class).setup().get().isFinishing());

        // A short link is put on the clipboard before MainActivity starts, and no dialog is
        // expected to result.
        ClipboardUtils.copyToClipboard(RuntimeEnvironment.getApplication(), "https://m.tb.cn/h.abc");
        MainActivity main = main();
        assertNull(ShadowDialog.getLatestDialog());
        main.findViewById(R.id.home_head_item_2_camera).performClick();
        // A cancelled image pick must not start any further activity.
        shadowOf(main).receiveResult(next(main, ImageSelectorActivity.class), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
