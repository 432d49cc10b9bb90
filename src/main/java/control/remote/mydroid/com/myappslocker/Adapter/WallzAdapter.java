/*
 * Feeds a ViewPager one full-size ImageView per drawable resource id in the array, building each
 * page when the pager asks for it and removing it when the pager drops it.
 */
package control.remote.mydroid.com.myappslocker.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page per wallpaper resource, showing it.
 */
public class WallzAdapter extends PagerAdapter {
    private Context context;
    private int[] wallpapers;

    public WallzAdapter(Context context, int[] wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    @Override
    public int getCount() {
        return wallpapers.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches its key
        // only by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(wallpapers[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
