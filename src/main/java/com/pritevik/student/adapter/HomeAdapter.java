/*
 * Feeds a RecyclerView home list whose first row is an auto-scrolling pager of article banners and
 * whose other rows are banner images, one per user. Row 0 gets view type 0 and a HeaderViewHolder
 * whose pager is backed by HomeArticlePagerAdapter over the articles list. Every later row gets
 * type 1 and a BannerViewHolder showing users[position - 1]. Banner clicks go to the
 * OrderItemClickListener captured when the holder is built, while a click on a pager page opens
 * ArticleDetailActvity directly. Both lists are kept as the references passed in.
 */
package com.pritevik.student.adapter;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.student.databinding.AdapterHomeViewpagerItemBinding;
import com.pritevik.student.databinding.HomeHeaderViewpagerBinding;
import com.pritevik.student.databinding.HomeItemViewBinding;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.main.ArticleDetailActvity;
import com.bumptech.glide.Glide;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.HomeArticle;
import com.zenvavex.base.bean.HomeUser;

import java.util.List;

public class HomeAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<HomeUser> users;
    private List<HomeArticle> articles;
    /**
     * Read only in onCreateViewHolder, so setListener must run before rows are created; holders
     * built earlier keep the listener they were given.
     */
    private OrderItemClickListener listener;

    public HomeAdapter(List<HomeUser> users, List<HomeArticle> articles) {
        this.users = users;
        this.articles = articles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType == 0){
            HomeHeaderViewpagerBinding headerItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.home_header_viewpager, parent, false);
            viewHolder = new HeaderViewHolder(headerItemBinding.getRoot(), headerItemBinding);
        } else {
            HomeItemViewBinding bannerItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.home_item_view, parent, false);
            viewHolder = new BannerViewHolder(bannerItemBinding.getRoot(), bannerItemBinding, listener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 0){
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // Each bind of the header makes a new pager adapter around the same articles list,
            // then attaches the indicator to that pager and starts auto-scroll.
            viewHolder.binding.viewPager.setAdapter(new HomeArticlePagerAdapter(articles));
            viewHolder.binding.indicator.setViewPager(viewHolder.binding.viewPager);
            viewHolder.binding.viewPager.startAutoScroll();
        } else {
            BannerViewHolder viewHolder = (BannerViewHolder) holder;
            // Subtracting 1 skips the header row: position 1 shows users[0] and is the only banner
            // with its section header visible, while position 3 shows users[2] with the section
            // header gone.
            viewHolder.binding.sectionHeader.setVisibility(position - 1 == 0 ? View.VISIBLE : View.GONE);
            Glide.with(holder.itemView.getContext())
                    .load(users.get(position - 1)
                            .rec_banner
                    ).placeholder(R.drawable.gray_rect)
                    .centerCrop()
                    .into(viewHolder.binding.bannerImage);
        }
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per user, e.g. 3 users give 4 rows; with no users only the
        // header row exists.
        return users.size() +  1;
    }

    @Override
    public int getItemViewType(int position) {
        return  position ==  0? 0 : 1;
    }

    public void setListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HomeHeaderViewpagerBinding binding;

        public HeaderViewHolder(View view, HomeHeaderViewpagerBinding binding) {
            super(view);
            this.binding = binding;
        }

    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public HomeItemViewBinding binding;

        public BannerViewHolder(View view, HomeItemViewBinding binding, final OrderItemClickListener listener) {
            super(view);
            view.setOnClickListener(v -> dispatchItemClick(listener, v));
            this.binding = binding;
        }


        /**
         * Reports the adapter position, which counts the header, so the banner for users[0]
         * reports 1; a null listener makes the click do nothing.
         */
        final void dispatchItemClick(OrderItemClickListener listener, View v){
            if(listener != null){
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Pages one banner per article. Each page's root view is added to the container in
     * instantiateItem and also serves as the page key, which is why isViewFromObject compares by
     * identity and destroyItem removes that same view.
     */
    public static class HomeArticlePagerAdapter extends PagerAdapter {
        private List<HomeArticle> articles;

        public HomeArticlePagerAdapter(List<HomeArticle> articles) {
            this.articles = articles;
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        /**
         * The root is added to the pager before it is returned, and its click handler captures
         * this page's position to open that article.
         */
        public View createPageView(ViewGroup parent, int position) {
            AdapterHomeViewpagerItemBinding headerItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.adapter_home_viewpager_item, parent, false);
            Glide.with(parent.getContext())
                    .load(articles.get(position)
                            .rec_banner
                    ).placeholder(R.drawable.gray_rect)
                    .centerCrop()
                    .into(headerItemBinding.bannerImage);
            parent.addView(headerItemBinding.getRoot());
            headerItemBinding.getRoot().setOnClickListener(v -> openArticleDetail(parent, position, v));
            return headerItemBinding.getRoot();
        }

        /**
         * Sends the article id and a reveal start point to ArticleDetailActvity: the x of the
         * page's horizontal center and the y of its top edge on screen, e.g. a page at (0, 240)
         * that is 1080 wide gives (540, 240). The pager's context must be an Activity for the
         * cast, and zero animation ids give no window transition.
         */
        final void openArticleDetail(ViewGroup parent, int position, View view){
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            location[0] += view.getWidth()/2;
            ActivityCompat.startActivity((Activity)parent.getContext(),
                    new Intent(parent.getContext(), ArticleDetailActvity.class)
                            .putExtra("arg_article", articles.get(position).id)
                            .putExtra("arg_reveal_start_location", location),
                    ActivityOptionsCompat.makeCustomAnimation(parent.getContext(), 0, 0).toBundle());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object instanceof View){
                container.removeView((View) object);
            }
        }
    }
}
