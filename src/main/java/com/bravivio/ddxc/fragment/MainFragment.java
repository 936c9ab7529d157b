/*
 * Builds a home screen as a two-column grid: one fixed header with an advert pager and shortcut
 * buttons, then full-width shop rows, then product cards two to a row. getData clears everything
 * and asks the server for nearby shops at the current location. Only when that reply arrives does
 * it ask for products, so shops always come before products in the shared data list, and the list
 * is redrawn once both replies are in. The shops and products lists mirror the recycler data so
 * onRenderView can find an item's place within its own group. Most clicks set a web title and open
 * a ServerRequest page in the browser.
 */
package com.bravivio.ddxc.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.fragment.BravivioBaseFragment;
import com.bravivio.android.base.listener.OnBravivioAdvertListener;
import com.bravivio.android.base.listener.OnBravivioRecyclerDataListener;
import com.bravivio.android.base.listener.PageDataCallBack;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.ImageUtils;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.android.base.utils.ViewUtils;
import com.bravivio.android.base.views.control.BravivioViewHolder;
import com.bravivio.android.base.views.layout.BravivioAdvertViewPageLayout;
import com.bravivio.android.base.views.list.BravivioSwipeRefreshRecyclerView;
import com.bravivio.android.base.views.list.BravivioViewTypeEnum;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.activity.MapActivity;
import com.bravivio.ddxc.entity.AdvertEntity;
import com.bravivio.ddxc.entity.ProductEntity;
import com.bravivio.ddxc.entity.ShopEntity;
import com.bravivio.ddxc.server.ServerRequest;
import com.bravivio.ddxc.utils.AppUtils;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own data source for the recycler and as the advert source for the header pager.
 */
public class MainFragment extends BravivioBaseFragment implements OnBravivioRecyclerDataListener<Object>, OnBravivioAdvertListener<AdvertEntity> {

    private BravivioSwipeRefreshRecyclerView<Object> recyclerView;
    /**
     * These lists hold the same items as the recycler data, split by kind. Indexes in these lists,
     * not adapter positions, decide where section headings go and how product margins fall.
     */
    private List<Object> shops = new ArrayList<>();
    private List<Object> products = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = getView(R.id.recyclerView);
        // Reserves one fixed top view, which getItemViewLayout and onRenderView turn into the main
        // header.
        recyclerView.setTopFinalCount(1);
        recyclerView.setOnBravivioRecyclerDataListener(this);
        recyclerView.setOnLoadRefresh(false);
        recyclerView.setAutoNextPage(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        // The header and every shop take both columns and each product takes one, so products pair
        // up two to a row below the shops. Non-header positions are converted to an index into the
        // data list before the item is read.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recyclerView.getBravivioViewType(position) == BravivioViewTypeEnum.FinalTopView.ordinal()) {
                    return 2;
                } else {
                    int realPosition = recyclerView.convertPosition(position);
                    Object data = recyclerView.getData().get(realPosition);
                    if (data instanceof ShopEntity) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void getData(int page, PageDataCallBack<Object> callBack) {
        // With no location fix the shop request still goes out, using 0,0.
        double lon = 0;
        double lat = 0;
        if (AppUtils.getMapLocation() != null) {
            lon = AppUtils.getMapLocation().getLongitude();
            lat = AppUtils.getMapLocation().getLatitude();
        }
        // Cleared before either request goes out, so a refresh replaces the list instead of
        // appending to it. The adapter is told at once, so no row reads an item that is gone.
        recyclerView.getData().clear();
        shops.clear();
        products.clear();
        recyclerView.notifyDataChanged();
        // The product request is made inside the shop callback whatever the shop result was, so
        // one failed request does not block the other.
        ServerRequest.showPushShop(lon, lat, new SimpleHttpCallBack<List<ShopEntity>>() {
            @Override
            public void onCallBackEntity(boolean success, String message, List<ShopEntity> result) {
                super.onCallBackEntity(success, message, result);
                if (success) {
                    shops.addAll(result);
                    recyclerView.getData().addAll(result);
                }
                ServerRequest.showPushProduct(new SimpleHttpCallBack<List<ProductEntity>>() {
                    @Override
                    public void onCallBackEntity(boolean success, String message, List<ProductEntity> result) {
                        super.onCallBackEntity(success, message, result);
                        if (success) {
                            products.addAll(result);
                            recyclerView.getData().addAll(result);
                        }
                        // loadDone and the single redraw happen only after the second reply,
                        // including when the product request fails.
                        callBack.loadDone();
                        recyclerView.notifyDataChanged();
                    }
                });
            }
        });
    }

    @Override
    public int getItemViewLayout(Object itemData, int position, int viewType) {
        // The header is identified by view type, not by the item, because it has no data item of
        // its own.
        if (viewType == BravivioViewTypeEnum.FinalTopView.ordinal()) {
            return R.layout.item_main_head;
        } else if (itemData instanceof ShopEntity) {
            return R.layout.item_shop;
        } else {
            return R.layout.item_product;
        }
    }

    @Override
    public void onRenderView(Object itemData, int position, int viewType, BravivioViewHolder holder) {
        if (viewType == BravivioViewTypeEnum.FinalTopView.ordinal()) {
            BravivioAdvertViewPageLayout advertViewPageLayout = (BravivioAdvertViewPageLayout) holder.getView(R.id.advertPage);
            advertViewPageLayout.setAutoScrollTime(2000);
            advertViewPageLayout.setOnBravivioAdvertListener(this);
            // The header blocks are sized from the screen width so they scale with the device: the
            // pager gets half of it and the function row gets 46%.
            ViewUtils.setMargins(advertViewPageLayout, -1, (int) (DensityUtils.getWidthInPx() / 2f));

            // Screen width minus 15dp padding on each side and three 10dp gaps, divided by four,
            // gives the width of one of four equal cells. For example, at 1080px with 15dp = 45px
            // and 10dp = 30px: (1080 − 90 − 90) / 4 = 225, so llContainer gets 225 × 1.7 ≈ 382.
            double itemWidth = (DensityUtils.getWidthInPx() - DensityUtils.dip2px(15) * 2 - DensityUtils.dip2px(10) * 3) / 4f;

            LinearLayout llContainer = (LinearLayout) holder.getView(R.id.llContainer);
            ViewUtils.setMargins(llContainer, -1, (int) (itemWidth * 1.7));

            LinearLayout llFuncContainer = (LinearLayout) holder.getView(R.id.llFuncContainer);
            ViewUtils.setMargins(llFuncContainer, -1, (int) (DensityUtils.getWidthInPx() * 0.46));

            holder.onClick(R.id.llPickCar, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pick-up is the only header shortcut that checks login before opening its
                    // page.
                    if (DDXCApplication.checkLogin(context)) {
                        AConfig.setWebTitle("上门取车");
                        AIntent.startBrowser(context, ServerRequest.pickCarUrl());
                    }
                }
            });
            holder.onClick(R.id.llIntegral, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts a plain string event on the default EventBus. Whatever subscriber
                    // receives it handles the switch; this fragment does nothing more.
                    EventBus.getDefault().post("SelectInegral");
                }
            });
            holder.onClick(R.id.llFreeWash, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a native map screen instead of a browser page.
                    getActivity(MapActivity.class).startActivity();
                }
            });
            holder.onClick(R.id.llWash, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AConfig.setWebTitle("内外精洗");
                    AIntent.startBrowser(context, ServerRequest.washUrl());
                }
            });
            holder.onClick(R.id.imgAdvert, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AConfig.setWebTitle("有奖会场");
                    AIntent.startBrowser(context, ServerRequest.prizeRoomUrl());
                }
            });
            holder.onClick(R.id.FuncA, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AConfig.setWebTitle("会员升级");
                    AIntent.startBrowser(context, ServerRequest.memberBannerUrl());
                }
            });
            holder.onClick(R.id.FuncB, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AConfig.setWebTitle("会员特价");
                    AIntent.startBrowser(context, ServerRequest.memberPriceUrl());
                }
            });
            holder.onClick(R.id.FuncC, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AConfig.setWebTitle("会员福利");
                    AIntent.startBrowser(context, ServerRequest.memberWelfareUrl());
                }
            });
        } else if (itemData instanceof ShopEntity) {
            ShopEntity shopEntity = (ShopEntity) itemData;
            // Only the item at position 0 shows the shop section heading. Every other shop hides
            // it explicitly, because recycled holders keep their last visibility.
            if (position == 0) {
                holder.setVisibility(R.id.llHead, View.VISIBLE);
                holder.onClick(R.id.tvMore, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AConfig.setWebTitle("明星商铺");
                        AIntent.startBrowser(context, ServerRequest.starShopUrl());
                    }
                });
            } else {
                holder.setVisibility(R.id.llHead, View.GONE);
            }
            holder.setTextView(R.id.tvTitle, shopEntity.getShopName());
            holder.setTextView(R.id.tvAddress, "地址：" + shopEntity.getShopAddress());
            holder.setTextView(R.id.tvPhone, "电话：" + shopEntity.getShopPhone());
            // The distance is divided by 1000 and given two decimals, so 1534 shows as about
            // 1.53km.
            holder.setTextView(R.id.tvDistance, NumberUtils.formatToDouble(shopEntity.getDistance() / 1000d, 2) + "km");
            holder.displayImage(R.id.imgLogo, shopEntity.getShopHeadImgUrl());

            FlexboxLayout flexboxLayout = (FlexboxLayout) holder.getView(R.id.tagContainer);
            // Holders are reused, so the old tags must be removed before new ones are added, or
            // they would pile up.
            flexboxLayout.removeAllViews();

            if (StringUtils.isNotEmpty(shopEntity.getShopTags())) {
                // Splits on a full-width comma, an ASCII comma or a space. Separators next to each
                // other leave empty pieces, which are skipped: "洗车， 打蜡" yields "洗车", "", "打蜡" and
                // so two tags.
                for (String s : shopEntity.getShopTags().split("[，, ]")) {
                    if (StringUtils.isNotEmpty(s))
                        flexboxLayout.addView(buildTagView(s));
                }
            }

            holder.onClick(R.id.llItem, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AConfig.setWebTitle("门店详情");
                    AIntent.startBrowser(context, ServerRequest.shopDetailUrl(shopEntity.getShopId()));
                }
            });

            // The last shop carries the product section heading, which places it between the shops
            // and the first product. The index is found with indexOf, which compares by equals.
            if (shops.indexOf(itemData) == shops.size() - 1) {
                holder.setVisibility(R.id.llProductHead, View.VISIBLE);
                holder.onClick(R.id.tvMore2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AConfig.setWebTitle("热卖商品");
                        AIntent.startBrowser(context, ServerRequest.hotProductUrl());
                    }
                });
            } else {
                holder.setVisibility(R.id.llProductHead, View.GONE);
            }
        } else if (itemData instanceof ProductEntity) {
            ProductEntity productEntity = (ProductEntity) itemData;
            holder.displayImage(R.id.imgProduct, productEntity.getProductHeadImgUrl());
            holder.setTextView(R.id.tvProductName, productEntity.getProductName().trim());
            holder.setTextView(R.id.tvProductInfo, productEntity.getProductInfo().trim());
            holder.setTextView(R.id.tvProductPrice, "￥" + productEntity.getProductPrice());

            // The column comes from the index in products: shops fill whole rows, so an even index
            // is always in the left column. The left card gets a 10dp left margin and every card
            // gets a 10dp right margin. For products 0 and 1 this gives 10 | card | 10 | card |
            // 10, with equal gaps at both edges and in the middle.
            int pos = products.indexOf(itemData);
            View llProductContainer = holder.getViewById(R.id.llProductContainer);
            int space = DensityUtils.dip2px(10);
            if (pos % 2 == 0) {
                ViewUtils.setMargins(llProductContainer, space, space, space, 0);
            } else {
                ViewUtils.setMargins(llProductContainer, 0, space, space, 0);
            }
            holder.onClick(R.id.llItem, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AConfig.setWebTitle("商品详情");
                    AIntent.startBrowser(context, ServerRequest.productUrl(productEntity.getProductId()));
                }
            });
        }
    }

    /**
     * Builds one grey, wrap-content tag chip. The 5dp right and bottom margins keep the gaps
     * between chips when the flexbox wraps them onto new lines.
     */
    private View buildTagView(String text) {

        TextView textView = new TextView(context);

        FlexboxLayout.LayoutParams flexboxLayoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flexboxLayoutParams.rightMargin = DensityUtils.dip2px(5);
        flexboxLayoutParams.bottomMargin = DensityUtils.dip2px(5);
        textView.setLayoutParams(flexboxLayoutParams);

        textView.setPadding(DensityUtils.dip2px(6), DensityUtils.dip2px(3), DensityUtils.dip2px(6), DensityUtils.dip2px(3));
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setBackgroundResource(R.drawable.tag_background);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return textView;
    }

    @Override
    public void getAdvertData(final AdvertCallBack<AdvertEntity> callBack) {
        ServerRequest.showHBanner(new SimpleHttpCallBack<List<AdvertEntity>>() {
            @Override
            public void onCallBackEntity(boolean success, String message, List<AdvertEntity> result) {
                super.onCallBackEntity(success, message, result);
                // On failure loadData is never called, so the pager gets no new banners from this
                // request.
                if (success)
                    callBack.loadData(result);
            }
        });
    }

    @Override
    public boolean onRenderAdvertView(AdvertEntity advertEntity, int adapterPosition, ImageView imageView) {
        // Loads each banner image into the view the pager supplies, using Glide through
        // ImageUtils.
        ImageUtils.glideImage(imageView, advertEntity.getBannerImageUrl());
        return true;
    }
}
