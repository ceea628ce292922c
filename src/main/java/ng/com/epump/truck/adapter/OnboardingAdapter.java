/*
 * Supplies the pages of a swipeable onboarding pager from three string-array resources read once
 * in the constructor, where entry i of each array gives page i its title, detail text and drawable
 * name. Each page view is added to the pager and also returned as that page's key, which is why
 * the identity check in isViewFromObject and the cast-and-remove in destroyItem line up.
 */
package ng.com.epump.truck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ng.com.epump.truck.R;

public class OnboardingAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;

    /**
     * Index-aligned arrays: the page count comes from the titles alone, so the details and images
     * arrays need at least as many entries.
     */
    String[] onboardingTitles, onboardingDetails, onboardingImages;

    public OnboardingAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onboardingTitles = context.getResources().getStringArray(R.array.onboarding_title);
        onboardingDetails = context.getResources().getStringArray(R.array.onboarding_details);
        onboardingImages = context.getResources().getStringArray(R.array.onboarding_images);
    }

    @Override
    public int getCount() {
        return onboardingTitles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        // Inflated without a parent; the view is attached to the pager further down in this
        // method.
        View itemView = inflater.inflate(R.layout.swipe_content, null);
        TextView txtTitle = itemView.findViewById(R.id.txtTitle);
        txtTitle.setText(onboardingTitles[position]);
        TextView txtDetail = itemView.findViewById(R.id.txtDetail);
        txtDetail.setText(onboardingDetails[position]);
        ImageView imgContent = itemView.findViewById(R.id.imgContent);
        // Image names in the string array are resolved to drawable resources at runtime
        int res_id = context.getResources().getIdentifier(
                onboardingImages[position] ,"drawable",context.getPackageName());
        imgContent.setImageResource(res_id);
        ViewPager vp = (ViewPager) container;
        // The same view is returned below as the page key, so destroyItem can remove it directly.
        vp.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ViewPager vp = (ViewPager) container;
        vp.removeView((View) object);
    }
}
