/*
 * Binds channel rows from a database cursor into a RecyclerView and mixes native ads from the
 * Magnet and Tapsell SDKs into some rows. The constructor draws, once, which cursor positions
 * carry an ad slot and which provider fills it. Binding passes through the wrapped cursor adapter
 * into ChannelViewHolder.bindCursor. Three position-keyed maps, shared by every holder, keep ad
 * state across recycling: the provider, the load state and the loaded ad view. A later bind of the
 * same position moves that view into whichever holder shows the row, and a failed load is
 * requested again on the next bind.
 */
package com.bririlix.tv;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidessence.recyclerviewcursoradapter.RecyclerViewCursorAdapter;
import com.androidessence.recyclerviewcursoradapter.RecyclerViewCursorViewHolder;
import com.flurry.android.FlurryAgent;
import com.magnetadservices.sdk.BadImplementationException;
import com.magnetadservices.sdk.MagnetAdLoadListener;
import com.magnetadservices.sdk.MagnetNativeAdvanced;
import com.magnetadservices.sdk.MagnetNativeViewBinder;

import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;

import ir.tapsell.sdk.nativeads.TapsellNativeBannerAd;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerAdLoadListener;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerAdLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ChannelAdapter extends RecyclerViewCursorAdapter<ChannelAdapter.ChannelViewHolder> {

    /**
     * Loaded once in the constructor and applied to the channel name and to the ad title and
     * call-to-action texts.
     */
    Typeface typeface;
    /**
     * The mode the row handlers read from the id view's tag: "1" TV, "2" radio.
     */
    String channelTag = "1";
    /**
     * Load state per ad position: 1 once an ad view was received, -1 after a failure. A missing
     * key reads as 0, and only state 1 stops new requests.
     */
    private final HashMap<Integer, Integer> adStates = new HashMap<>();
    /**
     * Provider per cursor position, filled once by initAdTypes. Only positions present here ever
     * start an ad load; every other row hides its container.
     */
    private final HashMap<Integer, Config.AdProvider> adTypes = new HashMap<>();
    /**
     * Received ad container per position, reused when the row is bound again. Until it is moved,
     * the view may still sit inside another holder's container.
     */
    private final HashMap<Integer, View> adViews = new HashMap<>();


    /**
     * Draws count ad slots. ratios holds weights in the order disabled, Tapsell, Magnet, and needs
     * at least three entries. Each slot picks its provider from one random draw over the summed
     * weights. Example with {2, 5, 3}: total is 10, draws up to 5 give Tapsell, 6 to 8 give
     * Magnet, and above 8 give disabled. A disabled slot still gets a key, so its row only hides
     * the container.
     */
    private void initAdTypes(int count, int[] ratios) {
        int disabledRatio = ratios[0];
        int tapsellLimit = ratios[1];
        int magnetLimit = ratios[2] + tapsellLimit;
        int total = disabledRatio + magnetLimit;
        // the first ad gets a narrow spread, later ones spread over 80 / count
        int spread = 2;
        // Starting at -4 makes the first step of 6 land on 2, so the first slot lies between 2 and
        // 4. Each later slot starts 6 past the previous one and adds up to spread, so positions
        // keep rising while randomInRange stays within its bounds. With count 10 the spread is 8:
        // after a first slot at 3, the next lies between 9 and 17.
        int lastPosition = -4;
        for (int i = 0; i < count; i++) {
            int rnd = MainHelper.randomInRange(1, total);

            Config.AdProvider adType;
            if (rnd <= tapsellLimit)
                adType = Config.AdProvider.AD_TapSell;
            else if (rnd <= magnetLimit)
                adType = Config.AdProvider.AD_Magnet;
            else
                adType = Config.AdProvider.AD_DISABLE;

            lastPosition += 6;
            int minRnd = lastPosition;
            int maxRnd = lastPosition + spread;
            lastPosition = MainHelper.randomInRange(minRnd, maxRnd);

            adTypes.put(lastPosition, adType);
            // Only runs inside the loop, so a count of 0 never divides by zero and simply yields
            // no ad slots.
            spread = 80 / count;
        }
    }

    /**
     * adCount and adRatios go straight to initAdTypes. The wrapped cursor adapter starts with a
     * null cursor and the channel_item row layout.
     */
    public ChannelAdapter(Context context, int adCount, int[] adRatios) {
        super(context);

        typeface = MainHelper.loadTypeface(context, "dinar.ttf");
        initAdTypes(adCount, adRatios);
        Logger.debug("AAA", "" + adTypes.toString());

        setupCursorAdapter(null, 0, R.layout.channel_item, false);
    }


    @Override
    public ChannelViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
        // Row creation is delegated to the wrapped cursor adapter, and the holder then looks up
        // its views in the returned row.
        final View itemView = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        return new ChannelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder viewHolder, final int position) {
        // The order matters: the cursor is moved to the row first and the holder is registered
        // next, so that bindView binds the current row into this holder's bindCursor. The view
        // argument is null because the holder already holds its views.
        mCursorAdapter.getCursor().moveToPosition(position);
        setViewHolder(viewHolder);
        mCursorAdapter.bindView(null, mContext, mCursorAdapter.getCursor());
    }

    /**
     * Holds one row's views. bindCursor fills the channel fields and then decides what the row's
     * ad container shows. adContainerChild is not final because a holder whose child was moved
     * into another row gets a new one.
     */
    public class ChannelViewHolder extends RecyclerViewCursorViewHolder {
        public final TextView nameText;
        public final TextView channelIdText;
        public final ImageView favButton;
        public final ImageView moreButton;
        public final ImageView iconView;
        public final FrameLayout adContainer;
        public FrameLayout adContainerChild;

        public ChannelViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name);
            channelIdText = (TextView) view.findViewById(R.id.channelID);
            favButton = (ImageView) view.findViewById(R.id.fav);
            moreButton = (ImageView) view.findViewById(R.id.img_more);
            iconView = (ImageView) view.findViewById(R.id.channelIcon);
            adContainer = (FrameLayout) view.findViewById(R.id.magnet_ads_container);
            adContainerChild = (FrameLayout) view.findViewById(R.id.magnet_ads_container_child);
        }

        @Override
        public void bindCursor(Cursor cursor) {

            moreButton.setImageResource(LocaleText.isFarsi() ? R.drawable.btn_more : R.drawable.btn_more_en);


            // The column name carries the active language suffix, so the cursor must include the
            // localized name column for the current language.
            String name = cursor.getString(cursor.getColumnIndex("name" + ChannelDatabase.getLanguageSuffix()));
            nameText.setTypeface(typeface);
            nameText.setText(name);

            String id = cursor.getString(cursor.getColumnIndex("_id"));
            channelIdText.setText(id);
            channelIdText.setTag(channelTag);

            int favint = cursor.getInt(cursor.getColumnIndex("fav"));
            // Any fav value other than 1, including 0, shows the second star drawable.
            if (favint == 1) {
                favButton.setImageResource(R.drawable.star_right_top1);
            } else {
                favButton.setImageResource(R.drawable.star_right_top2);
            }

            String path = "icon/" + cursor.getString(cursor.getColumnIndex("icon")) + ".png";

            // If the asset cannot be decoded, the icon view keeps whatever drawable it had
            // before; if it cannot be opened, the icon is cleared.
            try (InputStream icon = mContext.getAssets().open(path)) {
                Drawable d = Drawable.createFromStream(icon, null);
                if (d != null)
                    iconView.setImageDrawable(d);

            } catch (IOException e) {
                e.printStackTrace();
                iconView.setImageDrawable(null);
            }

            // --- Start Magnet/Tapsell
            final int position = cursor.getPosition();

            if (adTypes.containsKey(position)) {
                Logger.debug("AAA", "position=" + position + "   containsKey="
                        + adTypes.containsKey(position) + "   AD_TYPE=" + adTypes.get(position));

                Config.AdProvider adType = adTypes.get(position);
                int state = adStates.containsKey(position) ? adStates.get(position) : 0;


                if (adType != Config.AdProvider.AD_DISABLE) {
                    // State 1 reuses the cached ad view. It is detached from its current parent
                    // first, because a view can have only one parent and that parent may be
                    // another holder's container.
                    if (state == 1) {
                        Logger.debug("AAA", "recover item");
                        View v = adViews.get(position);
                        if (v != null) {
                            if (v.getParent() != null)
                                ((ViewGroup) v.getParent()).removeView(v);
                            adContainer.removeAllViews();
                            adContainer.addView(v);
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    } else if (state == 0 || state == -1) {
                        Logger.debug("AAA", "make item " + state);
                        adContainer.setVisibility(View.GONE);
                        adContainer.setTag(position);

                        // The recovery branch may have moved this holder's child container into
                        // another row; the new ad then gets a container of its own here.
                        if (adContainerChild.getParent() != adContainer) {
                            adContainer.removeAllViews();
                            adContainer.addView(adContainerChild = new FrameLayout(mContext));
                        }
                        // Captured as final so the callbacks fill and cache this exact container,
                        // even if the holder later replaces its field while bound to another row.
                        final FrameLayout adChild = adContainerChild;

                        if (adType == Config.AdProvider.AD_Magnet) {
                            final FrameLayout adLayout;
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            adLayout = (FrameLayout) inflater.inflate(R.layout.ads_layout_magnet, null);


                            MagnetNativeViewBinder binder = null;

                            try {
                                binder = new MagnetNativeViewBinder.Builder()
                                        .adIndicativeId(R.id.img_ad3) // An ImageView that shows "Ad" strip.
                                        .iconImageId(R.id.img_ad2) // An ImageView that shows icon image.
                                        .titleId(R.id.txt_ad1) // A TextView that shows native ad title.
                                        .imageId(R.id.img_ad4) // An ImageView that shows native ad image.
                                        .callToActionId(R.id.txt_ad2) // A TextView that shows call to action text.
                                        .build();
                            } catch (BadImplementationException e) {
                                Logger.error("AAA", "Magnet error = " + e.getMessage());
                            }

                            final View adIcon = adLayout.findViewById(R.id.img_ad2);
                            ViewGroup.LayoutParams iconLp = adIcon.getLayoutParams();
                            TextView adTitle = (TextView) adLayout.findViewById(R.id.txt_ad1);
                            adTitle.setTypeface(typeface);


                            TextView adCallToAction = (TextView) adLayout.findViewById(R.id.txt_ad2);
                            adCallToAction.setTypeface(typeface);

                            // 44 dp converted to pixels for the current screen and used for both
                            // icon sides. At a density of 2.0 this gives 88 px.
                            int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, mContext.getResources().getDisplayMetrics());
                            iconLp.height = iconLp.width = iconSize;
                            adIcon.setLayoutParams(iconLp);


                            final MagnetNativeAdvanced magnet = MagnetNativeAdvanced.create(mContext);
                            magnet.buildNativeAdView(adLayout, binder);

                            magnet.load("YOUR_MAGNET_AD_UNIT_ID", adChild);
                            magnet.setAdLoadListener(new MagnetAdLoadListener() {

                                // Copied when the request starts, because the holder may be
                                // rebound to another row before the callback arrives.
                                int adPosition = position;

                                @Override
                                public void onClose() {

                                }

                                @Override
                                public void onPreload(int i, String s) {
                                    Logger.debug("AAA", "Magnet Native Ad onPreload");
                                    // Ad is preloading, can prepare some UI here.
                                }

                                @Override
                                public void onReceive() {
                                    Logger.debug("AAA", "Magnet Native Ad onReceive " + adPosition);

                                    // Results are kept only for positions that are ad slots. The
                                    // large ad image is hidden, so only the icon, title and call
                                    // to action show.
                                    if (adPosition >= 0 && adTypes.containsKey(adPosition)) {
                                        adStates.put(adPosition, 1);

                                        final ImageView adImage = (ImageView) adLayout
                                                .findViewById(R.id.img_ad4);
                                        adImage.setVisibility(View.GONE);

                                        // Shown only while the holder still shows this row.
                                        if (getAdapterPosition() == adPosition)
                                            adContainer.setVisibility(View.VISIBLE);
                                        // Cached even when the holder has moved on, so the next
                                        // bind of this position shows the ad through the recovery
                                        // branch.
                                        adViews.put(adPosition, adChild);
                                        FlurryAgent.logEvent("Magnet:Native Ad Received", true);
                                    }
                                }


                                @Override
                                public void onFail(int i, String s) {
                                    // The state write is posted to the main looper, so it happens
                                    // on the main thread, where bindCursor reads the map. Storing
                                    // -1 makes the next bind retry.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            adStates.put(adPosition, -1);
                                            Logger.debug("AAA", "Magnet Native Ad onFail " + adPosition);
                                            FlurryAgent.logEvent("Magnet:Native Ad Fail", true);
                                        }
                                    }, 0);
                                }

                            });
                        } else if (adType == Config.AdProvider.AD_TapSell) {


                            new TapsellNativeBannerAdLoader.Builder()
                                    .setContentViewTemplate(R.layout.tapsell_content_banner_ad_template_list)
                                    .setAppInstallationViewTemplate(R.layout.tapsell_app_installation_banner_ad_template_list)
                                    .loadAd(mContext, "YOUR_TAPSELL_ZONE_ID", new TapsellNativeBannerAdLoadListener() {

                                        int adPosition = position;

                                        @Override
                                        public void onError(String s) {
                                            Logger.error("AAA", "tapsel banner Error: " + s + "  " + position);
                                            FlurryAgent.logEvent("Tapsell:Banner Error", true);
                                            adStates.put(adPosition, -1);
                                        }

                                        // No ad and no network are handled like an error: the
                                        // state becomes -1 and the next bind requests again.
                                        @Override
                                        public void onNoAdAvailable() {
                                            adStates.put(adPosition, -1);
                                        }

                                        @Override
                                        public void onNoNetwork() {
                                            Logger.error("AAA", "No Network Available");
                                            adStates.put(adPosition, -1);
                                        }

                                        @Override
                                        public void onRequestFilled(TapsellNativeBannerAd tapsellNativeBannerAd) {
                                            Logger.error("AAA", "tapsell Banner AdView Available");
                                            // The banner goes into the captured container. That
                                            // container is shown now only if this holder still
                                            // displays the requesting row; otherwise a later bind
                                            // shows it from the cache.
                                            tapsellNativeBannerAd.addToParentView(adChild);

                                            Logger.debug("AAA", "Tapsell Native Ad onReceive " + adPosition);

                                            if (adPosition >= 0 && adTypes.containsKey(adPosition)) {
                                                adStates.put(adPosition, 1);
                                                if (getAdapterPosition() == adPosition)
                                                    adContainer.setVisibility(View.VISIBLE);
                                                adViews.put(adPosition, adChild);
                                                FlurryAgent.logEvent("Tapsell:Native Ad Received", true);
                                            }
                                        }

                                    });
                        }
                    } else
                        adContainer.setVisibility(View.GONE);
                } else
                    adContainer.setVisibility(View.GONE);

            } else
                adContainer.setVisibility(View.GONE);
            // --- End Magnet/Tapsell

        }
    }
}
