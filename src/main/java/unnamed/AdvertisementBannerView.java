package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.account.Advertisement;

/**
 * The holder keeps the last view from createView. updateUI binds to that view, so createView must
 * run first on the same holder.
 */
public class AdvertisementBannerView implements Holder<Advertisement> {
    private ImageView bannerView;

    @Override
    public View createView(Context context) {
        bannerView = new ImageView(context);
        return bannerView;
    }

    @Override
    public void updateUI(final Context context, int i, final Advertisement advertisement) {
        // Clicks open the page only when the ad says it should be shown.
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advertisement.isShow()) {
                    WebActivity.openAbsPage(context, advertisement.h5Url, advertisement.title);
                }
            }
        });
        // The banner image is center-cropped to fill the view.
        Glide.with(context).load(advertisement.bannerUrl).centerCrop().into(bannerView);
    }
}
