/*
 * Shows one page per PagerInfo in a ViewPager. Each page is inflated fresh when the pager asks for
 * it, gets the title and text at its position in the two fonts, and is removed again when the
 * pager lets it go. The page count always follows the size of the list given to the constructor.
 */
package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.PagerInfo;
import product.clicklabs.jugnoo.utils.Fonts;
import production.ping.customer.R;

/**
 * The pages of a tutorial, one title and text each.
 */
public class InfoPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<PagerInfo> pagerInfos;

    public InfoPagerAdapter(Activity activity, List<PagerInfo> pagerInfos) {
        this.activity = activity;
        this.pagerInfos = pagerInfos;
    }

    @Override
    public int getCount() {
        return pagerInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.list_item_info_pager, container, false);
        TextView tvInfoTitle = page.findViewById(R.id.tvInfoTitle);
        TextView tvInfoText = page.findViewById(R.id.tvInfoText);
        tvInfoTitle.setTypeface(Fonts.primaryTypeface(activity));
        tvInfoText.setTypeface(Fonts.defaultTypeface(activity));
        tvInfoTitle.setText(pagerInfos.get(position).getTitle());
        tvInfoText.setText(pagerInfos.get(position).getText());
        // The page is added to the container and returned itself as the page's key.
        // isViewFromObject matches by identity, and destroyItem removes that same view, so no page
        // view is reused.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
