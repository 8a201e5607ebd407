/*
 * Wraps one scrolling content view with a pull-down refresh header above it and a loading footer
 * below it, both built in code. onInterceptTouchEvent takes over a downward drag once the content
 * is at its top. onTouchEvent then maps the drag onto the header's top padding and moves
 * mCurrentRefreshStatus between PULL_DOWN and RELEASE_REFRESH, and release either starts
 * refreshing or hides the header again. Reaching the bottom, by an upward drag or when the
 * content's scroll settles, asks the delegate to load more. The delegate calls endRefreshing and
 * endLoadingMore to return the layout to rest.
 */
package com.netease.camera.global.view.refresh;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.camera.R;

/**
 * 下拉刷新、上拉加载更多的布局。布局文件里放一个内容控件（RecyclerView、ListView、ScrollView 等）作为唯一子控件。
 * 下拉超过头部高度松手开始刷新，回调 delegate.onBGARefreshLayoutBeginRefreshing，刷新完调用 endRefreshing()；
 * 内容滚到底部时回调 delegate.onBGARefreshLayoutBeginLoadingMore，返回 true 表示开始加载，加载完调用 endLoadingMore()。
 */
public class BGARefreshLayout extends LinearLayout {

    /**
     * Set through setDelegate; with no delegate a refresh still animates, but beginLoadingMore
     * returns early, so loading more never starts.
     */
    public interface BGARefreshLayoutDelegate {
        /** 开始刷新 */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** 开始加载更多，返回 false 表示没有更多数据 */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    /**
     * IDLE at rest, PULL_DOWN while the header is still partly hidden, RELEASE_REFRESH once it is
     * fully shown, REFRESHING until endRefreshing; loading more is tracked separately in
     * mIsLoadingMore.
     */
    private enum RefreshStatus {
        IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING
    }

    /** 下拉距离与头部移动距离之比 */
    private static final float PULL_DISTANCE_SCALE = 1.8f;

    private BGARefreshLayoutDelegate mDelegate;
    private LinearLayout mRefreshHeaderView;
    private OliveView mOliveView;
    private ObjectAnimator mRotateAnimator;
    private ValueAnimator mPaddingTopAnimator;
    private View mContentView;
    private View mLoadMoreFooterView;

    private int mRefreshHeaderViewHeight;
    /**
     * The header's top padding stays between this value (fully hidden) and 0 (fully shown) while
     * dragging.
     */
    private int mMinRefreshHeaderViewPaddingTop;
    private RefreshStatus mCurrentRefreshStatus = RefreshStatus.IDLE;
    private boolean mIsLoadingMore = false;
    private boolean mIsShowLoadingMoreView = true;
    private boolean mPullDownRefreshEnable = true;

    private int mTouchSlop;
    /**
     * -1 means no down position is recorded for the current gesture; ACTION_UP and ACTION_CANCEL
     * set it back.
     */
    private float mInterceptTouchDownY = -1;
    /**
     * Y from which the pull distance is measured; it is set when the drag is intercepted or on a
     * down this layout handles, and reset to -1 on release.
     */
    private float mRefreshDownY = -1;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initRefreshHeaderView(context);
    }

    private void initRefreshHeaderView(Context context) {
        mRefreshHeaderView = new LinearLayout(context);
        mRefreshHeaderView.setOrientation(LinearLayout.VERTICAL);
        mRefreshHeaderView.setGravity(Gravity.CENTER);
        // 10 dp in pixels, e.g. 30 px at density 3.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        mOliveView = new OliveView(context, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding;
        lp.bottomMargin = padding;
        mRefreshHeaderView.addView(mOliveView, lp);
        // Measuring with UNSPECIFIED gives the header's natural height here in the constructor,
        // before any layout pass, so it can be hidden at once.
        mRefreshHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mRefreshHeaderViewHeight = mRefreshHeaderView.getMeasuredHeight();
        mMinRefreshHeaderViewPaddingTop = -mRefreshHeaderViewHeight;
        // A negative top padding equal to the full height pushes everything in the header above
        // the top edge.
        mRefreshHeaderView.setPadding(0, mMinRefreshHeaderViewPaddingTop, 0, 0);
        // Index 0 keeps the header first, so inflated children come after it.
        addView(mRefreshHeaderView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View createLoadMoreFooterView(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footer.addView(progressBar);
        TextView textView = new TextView(context);
        textView.setText(R.string.bga_refresh_loading_more);
        textView.setPadding(padding, 0, 0, 0);
        footer.addView(textView);
        footer.setVisibility(View.GONE);
        return footer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header is child 0, so fewer than two children means nothing was inflated; then no
        // footer or scroll listener is added and mContentView stays null, which
        // isContentScrolledToTop treats as being at the top.
        if (getChildCount() < 2) {
            return;
        }
        mContentView = getChildAt(1);
        LayoutParams contentLp = (LayoutParams) mContentView.getLayoutParams();
        // Height 0 with weight 1 gives the content whatever space the header and footer leave, so
        // the footer stays at the bottom instead of being pushed off.
        contentLp.height = 0;
        contentLp.weight = 1;
        mContentView.setLayoutParams(contentLp);
        mLoadMoreFooterView = createLoadMoreFooterView(getContext());
        addView(mLoadMoreFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentScrollListener();
    }

    private void setContentScrollListener() {
        // Other content types get no listener and reach loading more only through the upward drag
        // in onInterceptTouchEvent.
        if (mContentView instanceof RecyclerView) {
            ((RecyclerView) mContentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Asking only when scrolling comes to rest means a fling ending at the bottom
                    // asks once, not on every frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && isContentScrolledToBottom()) {
                        beginLoadingMore();
                    }
                }
            });
        } else if (mContentView instanceof AbsListView) {
            ((AbsListView) mContentView).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE && isContentScrolledToBottom()) {
                        beginLoadingMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    /** 是否在底部显示“正在加载”并触发加载更多 */
    public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
        mIsShowLoadingMoreView = isShowLoadingMoreView;
    }

    public void setPullDownRefreshEnable(boolean pullDownRefreshEnable) {
        mPullDownRefreshEnable = pullDownRefreshEnable;
    }

    private boolean isContentScrolledToTop() {
        return mContentView == null || !mContentView.canScrollVertically(-1);
    }

    private boolean isContentScrolledToBottom() {
        if (mContentView == null) {
            return false;
        }
        if (mContentView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) mContentView;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // An empty or adapterless list is never at the bottom, so it cannot trigger loading
            // more.
            if (adapter == null || adapter.getItemCount() == 0) {
                return false;
            }
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                // With 20 items this is true only when position 19 is fully shown; other layout
                // managers fall through to canScrollVertically.
                return ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1;
            }
        }
        if (mContentView instanceof AbsListView) {
            AbsListView listView = (AbsListView) mContentView;
            if (listView.getAdapter() == null || listView.getCount() == 0) {
                return false;
            }
        }
        return !mContentView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInterceptTouchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // When no down was recorded, the first move becomes the start point and diffY
                // starts at zero.
                if (mInterceptTouchDownY == -1) {
                    mInterceptTouchDownY = ev.getY();
                }
                float diffY = ev.getY() - mInterceptTouchDownY;
                if (diffY > mTouchSlop && mPullDownRefreshEnable && mCurrentRefreshStatus != RefreshStatus.REFRESHING
                        && isContentScrolledToTop()) {
                    // Measuring from here rather than from the down keeps the header from jumping
                    // by the touch slop; returning true takes the gesture from the content, so
                    // later moves come to onTouchEvent.
                    mRefreshDownY = ev.getY();
                    return true;
                }
                // This drag is not intercepted, so the content keeps scrolling; the guard in
                // beginLoadingMore stops repeated moves from asking again while a load runs.
                if (diffY < -mTouchSlop && isContentScrolledToBottom()) {
                    beginLoadingMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mInterceptTouchDownY = -1;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mRefreshDownY = event.getY();
                // && binds tighter than ||, so the layout claims the gesture when a pull is
                // possible and otherwise returns whatever LinearLayout does.
                return mPullDownRefreshEnable && mCurrentRefreshStatus != RefreshStatus.REFRESHING
                        && isContentScrolledToTop() || super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (mCurrentRefreshStatus == RefreshStatus.REFRESHING || !mPullDownRefreshEnable) {
                    break;
                }
                if (mRefreshDownY == -1) {
                    mRefreshDownY = event.getY();
                }
                // With a 60 px header, a 54 px drag gives 54 / 1.8 - 60 = -30 (PULL_DOWN); a 108
                // px drag gives 0 (RELEASE_REFRESH).
                int paddingTop = (int) ((event.getY() - mRefreshDownY) / PULL_DISTANCE_SCALE) + mMinRefreshHeaderViewPaddingTop;
                if (paddingTop < mMinRefreshHeaderViewPaddingTop) {
                    paddingTop = mMinRefreshHeaderViewPaddingTop;
                }
                // Cancelling a running padding animation keeps it from overwriting the position
                // set by the finger.
                if (mPaddingTopAnimator != null) {
                    mPaddingTopAnimator.cancel();
                }
                mRefreshHeaderView.setPadding(0, paddingTop, 0, 0);
                // At padding -30 of -60 this is 0.5, so handleScale gets 1.5; from padding 0
                // onwards it is clamped to 1, giving 2.
                float scale = 1 - paddingTop * 1.0f / mMinRefreshHeaderViewPaddingTop;
                mOliveView.handleScale(1 + Math.min(1f, Math.max(0f, scale)));
                mCurrentRefreshStatus = paddingTop >= 0 ? RefreshStatus.RELEASE_REFRESH : RefreshStatus.PULL_DOWN;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mRefreshDownY = -1;
                if (mCurrentRefreshStatus == RefreshStatus.RELEASE_REFRESH) {
                    changeToRefreshing();
                    return true;
                } else if (mCurrentRefreshStatus == RefreshStatus.PULL_DOWN) {
                    hiddenRefreshHeaderView();
                    return true;
                }
                // IDLE: nothing was pulled, so there is nothing to undo.
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 代码触发刷新：展开头部并回调 delegate
     */
    public void beginRefreshing() {
        if (mCurrentRefreshStatus != RefreshStatus.REFRESHING) {
            changeToRefreshing();
        }
    }

    private void changeToRefreshing() {
        // The state is set before the delegate runs, so an endRefreshing call made inside the
        // callback sees REFRESHING and hides the header.
        mCurrentRefreshStatus = RefreshStatus.REFRESHING;
        animatePaddingTop(0);
        mOliveView.handleScale(2f);
        mOliveView.setIsrote(true);
        startRotate();
        if (mDelegate != null) {
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    /**
     * 刷新结束，收起头部
     */
    public void endRefreshing() {
        // Outside REFRESHING this does nothing, so it cannot cut short a pull in progress.
        if (mCurrentRefreshStatus == RefreshStatus.REFRESHING) {
            hiddenRefreshHeaderView();
        }
    }

    private void hiddenRefreshHeaderView() {
        mCurrentRefreshStatus = RefreshStatus.IDLE;
        stopRotate();
        mOliveView.setIsrote(false);
        mOliveView.handleScale(0f);
        animatePaddingTop(mMinRefreshHeaderViewPaddingTop);
    }

    private void beginLoadingMore() {
        // One load at a time, none while loading is switched off or refreshing, and none without a
        // delegate.
        if (mIsLoadingMore || !mIsShowLoadingMoreView || mDelegate == null
                || mCurrentRefreshStatus == RefreshStatus.REFRESHING) {
            return;
        }
        // On false nothing changes, so the next time the bottom is reached the delegate is asked
        // again.
        if (mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            mIsLoadingMore = true;
            if (mLoadMoreFooterView != null) {
                mLoadMoreFooterView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 加载更多结束，隐藏底部
     */
    public void endLoadingMore() {
        // Calling this while no load is running only hides the footer.
        mIsLoadingMore = false;
        if (mLoadMoreFooterView != null) {
            mLoadMoreFooterView.setVisibility(View.GONE);
        }
    }

    private void animatePaddingTop(int to) {
        if (mPaddingTopAnimator != null) {
            mPaddingTopAnimator.cancel();
        }
        // Starting from the current padding lets a release mid-drag animate on from where the
        // finger left the header.
        ValueAnimator animator = ValueAnimator.ofInt(mRefreshHeaderView.getPaddingTop(), to);
        // Kept so the next drag or animation can cancel it.
        mPaddingTopAnimator = animator;
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRefreshHeaderView.setPadding(0, (Integer) animation.getAnimatedValue(), 0, 0);
            }
        });
        animator.start();
    }

    private void startRotate() {
        // Built once and reused for every refresh.
        if (mRotateAnimator == null) {
            mRotateAnimator = ObjectAnimator.ofFloat(mOliveView, "rotation", 0f, 360f);
            mRotateAnimator.setDuration(1000);
            mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mRotateAnimator.setInterpolator(new LinearInterpolator());
        }
        // Skipping start while running keeps a repeated refresh from restarting the turn.
        if (!mRotateAnimator.isRunning()) {
            mRotateAnimator.start();
        }
    }

    private void stopRotate() {
        if (mRotateAnimator != null) {
            mRotateAnimator.cancel();
        }
        // Cancelling leaves the view at whatever angle it reached, so it is set upright for the
        // next pull.
        mOliveView.setRotation(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The rotation repeats without end, so it is stopped when the view leaves the window.
        stopRotate();
    }
}
