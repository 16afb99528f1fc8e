/*
 * A ListView that adds a pull-to-refresh header and a load-more footer. Both are hidden by giving
 * them a negative top padding equal to their measured height. onTouchEvent moves the header down
 * with a damped finger distance while the list is at its top. It moves refreshState from normal to
 * pull-ready, and on release to refreshing, which calls onRefresh. onScroll records the first
 * visible row and whether the last row is visible, and onScrollStateChanged uses that to show the
 * footer and call onLoadMore. The caller must call onRefreshComplete once its data has loaded.
 * Until then, a refresh blocks load-more, and load-more blocks pulling.
 */
package com.allevex.customcontrols;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevex.json.Logger;
import com.allevex.time.DateUtils;
import com.allevex.busimobile.R;

/**
 * 下拉列表刷新
 */
public class CoPullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	//刷新事件回调接口
	public interface OnRefreshListener{
		/**
		 * Called once per release made in the pull-ready state. The header stays in its refreshing
		 * look until onRefreshComplete.
		 */
		public void onRefresh();
		
		/**
		 * Called when scrolling settles or a fling starts while the footer row is visible. It is
		 * not called again until onRefreshComplete clears isLoadingMore.
		 */
		public void onLoadMore();
	}
	
	/**
	 * A view-relative y taken from getY on ACTION_DOWN. Each ACTION_MOVE measures its pull from
	 * this point.
	 */
	private int startY;//触摸时的起始y点
	/**
	 * Set by onScroll. Because the header is adapter position 0, a value of 0 means the header row
	 * is at the top, which is the only time a pull is honored.
	 */
	private int firstVisibleItem;//用于屏幕滚动时的第一个Item的索引
	/**
	 * The total item count includes the header and the footer. This is therefore true only while
	 * the footer row itself is on screen.
	 */
	private boolean atBottom;//是否处于底部
	
	private final int stateNormal = 0;
	private final int statePullReady = 1;
	private final int stateRefreshing = 2;
	/**
	 * normal becomes pull-ready once the header padding goes above 0, and goes back to normal
	 * below 0. Pull-ready becomes refreshing on ACTION_UP. Only resetHeader, called from
	 * onRefreshComplete, leaves refreshing.
	 */
	private int refreshState = stateNormal;//当前刷新状态标记
	
	private View headerView;
	/**
	 * Measured once in initHeader. A top padding of -headerHeight hides the header fully, and 0
	 * shows all of it.
	 */
	private int headerHeight;
	private Animation flipAnimation;//自定义动画,箭头向上旋转180度
	private Animation reverseFlipAnimation;//自定义动画,箭头向下旋转180度
	private LinearLayout headerLayout;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView stateText;
	private TextView lastUpdateText;
	
	private View footerView;
	private int footerHeight;
	/**
	 * Set by onScrollStateChanged and cleared only by resetFooter. While it is true, pulls and
	 * further load-more requests are ignored.
	 */
	private boolean isLoadingMore = false;
	
	private boolean loadMoreEnabled = true;
	
	private OnRefreshListener refreshListener;
	
	//overScrollOffset  offset 越大有形无形的压力就越大.
	private int overScrollOffset;
	
	public CoPullRefreshListView(Context context) {
		super(context);
		init(context);
	}
	
	public CoPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CoPullRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * The list registers itself as its own scroll listener, so the firstVisibleItem and atBottom
	 * fields are updated and the footer trigger runs. Replacing it with setOnScrollListener
	 * elsewhere would stop both.
	 */
	private void init(final Context context){
		initHeader(context);
		initFooter(context);
		initOverScroll(context);
		
		//设置滚动监听事件
		setOnScrollListener(this);
	}
	
	private void initOverScroll(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Multiplying by 0 gives an offset of 0 on every screen density, so overScrollBy allows no
		// vertical overscroll.
		this.overScrollOffset = (int) (metrics.density * 0) ;
	}

	/**
	 * Applies the look for the current refreshState. The flip animations use fillAfter, so the
	 * arrow stays rotated between state changes. The refreshing state hides the arrow and shows
	 * the progress bar, which resetHeader later reverses.
	 */
	private void updateHeaderByState(){
		switch(this.refreshState){
			case stateNormal:{
				this.headerLayout.setBackgroundColor(Color.parseColor("#CBCBCB"));
				this.stateText.setText("继续下拉");
				this.stateText.setTextColor(Color.parseColor("#ffffff"));
				// Rotating from -180 to -360 ends where 0 does, so the arrow points back the way
				// it started.
				this.arrowImage.startAnimation(this.reverseFlipAnimation);
				break;
			}
			case statePullReady :{
				this.headerLayout.setBackgroundColor(Color.parseColor("#CBCBCB"));
				this.stateText.setText("松开刷新");
				this.stateText.setTextColor(Color.parseColor("#ffffff"));
				this.arrowImage.startAnimation(this.flipAnimation);
				break;
			}
			case stateRefreshing : {
				this.headerLayout.setBackgroundColor(Color.parseColor("#CBCBCB"));
				this.arrowImage.clearAnimation();
				this.arrowImage.setVisibility(GONE);// 隐藏箭头
				this.progressBar.setVisibility(VISIBLE);// 显示动画
				this.stateText.setText("正在刷新中...");
				this.stateText.setTextColor(Color.parseColor("#ffffff"));
				break;
			}
		}
	}
	
	private void initHeader(Context context){
		// The view is inflated with no parent, so measure(0, 0) below passes UNSPECIFIED specs and
		// gives the header's natural height.
		View mInflater = LinearLayout.inflate(context, R.layout.layout_co_pull_refresh_header, null);
		
		this.headerLayout = (LinearLayout) mInflater.findViewById(R.id.LinearLayout_header);
		this.arrowImage = (ImageView) mInflater.findViewById(R.id.iv_listview_header_arrow);
		this.progressBar = (ProgressBar) mInflater.findViewById(R.id.pb_listview_header);
		this.stateText = (TextView) mInflater.findViewById(R.id.tv_listview_header_state);
		this.lastUpdateText = (TextView) mInflater.findViewById(R.id.tv_listview_header_last_update_time);
		
		headerLayout.setBackgroundColor(Color.parseColor("#CBCBCB"));
		stateText.setText("继续下拉");
		stateText.setTextColor(Color.parseColor("#ffffff"));
		lastUpdateText.setText("最后刷新时间: " + DateUtils.formatNow("MM-dd HH:mm:ss"));
		
		this.headerView = mInflater;
		
		//得到宽高
		this.headerView.measure(0, 0);     
		this.headerHeight = this.headerView.getMeasuredHeight();
		//默认未下拉时把Padding设置为负数就刚好影藏掉
		this.headerView.setPadding(0, -this.headerHeight, 0, 0);     
		
		// Adding the header in the constructor puts it before any setAdapter call, which older
		// Android versions require for header views.
		this.addHeaderView(this.headerView);
		
		initAnimations();
	}
	
	private void resetHeader(){
		// Undoes what the refreshing state changed: the header is hidden again, the arrow comes
		// back and the progress bar goes away. The last-refresh time is also stamped with the
		// current time.
		headerView.setPadding(0, -headerHeight, 0, 0);
		arrowImage.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		
		headerLayout.setBackgroundColor(Color.parseColor("#CBCBCB"));
		stateText.setText("继续下拉");
		stateText.setTextColor(Color.parseColor("#ffffff"));
		lastUpdateText.setText("最后刷新时间: " + DateUtils.formatNow("MM-dd HH:mm:ss"));
		
		// Going back to normal allows pulling and load-more again.
		refreshState = stateNormal;
	}
	
	private void initFooter(Context context){
		// The footer uses the same negative-padding trick as the header. onScrollStateChanged
		// reveals it by setting its padding to 0.
		View mInflater = LinearLayout.inflate(context, R.layout.layout_co_pull_refresh_bottom, null);
		this.footerView = mInflater;
		
		this.footerView.measure(0, 0);     
		this.footerHeight = this.footerView.getMeasuredHeight();
		//默认未下拉时把Padding设置为负数就刚好影藏掉
		this.footerView.setPadding(0, -this.footerHeight, 0, 0);
		
		this.addFooterView(this.footerView);
	}
	
	private void resetFooter(){
		// Clearing the flag lets the next arrival at the bottom call onLoadMore again.
		footerView.setPadding(0, -footerHeight, 0, 0);
		isLoadingMore = false;
	}
	
	private void initAnimations(){
		// Both rotations turn about the arrow's center, linearly, over 300 ms.
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(300);
		flipAnimation.setFillAfter(true);
		
		reverseFlipAnimation = new RotateAnimation(-180, -360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(300);
		reverseFlipAnimation.setFillAfter(true);
	}

	/**
	 * 刷新完毕恢复ListView,由数据加载完毕后调用
	 */
	public void onRefreshComplete(){
		// At most one of loading-more and refreshing can be active, since each blocks the other
		// from starting. The footer check therefore comes first, and a call made while neither is
		// active does nothing.
		if (this.isLoadingMore){
			resetFooter();
		}else{
			if (this.refreshState == stateRefreshing){
				resetHeader();
			}
		}
	}
	
	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			final int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Example: 10 adapter items plus the header and footer give a totalItemCount of 12.
		// atBottom is then true only when the last visible position is 11, the footer.
		if (this.getLastVisiblePosition() == totalItemCount - 1){
			this.atBottom = true;
		}else{
			this.atBottom = false;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The trigger fires on IDLE or FLING but not on TOUCH_SCROLL, so it runs as soon as a
		// fling starts while the footer is visible, as well as when scrolling stops.
		if (((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
				|| (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) 
				&& this.atBottom 
				&& !this.isLoadingMore 
				&& this.isLoadMoreEnabled()
				&& refreshState != stateRefreshing){
			//当滚动到底部且不处于更新状态时，操作滚动状态，触发显示加载更到数据的效果
			this.isLoadingMore = true;
			Logger.logMessage("加载更多数据-" + this.getCount());
			// The footer is shown before the listener runs, so the loading row is on screen while
			// the data is fetched.
			this.footerView.setPadding(0, 0, 0, 0);
			//加载更多
			if (this.refreshListener != null){
				this.refreshListener.onLoadMore();
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:{
				//手指按下后的y，此时正好接手头部开始显示动画
				this.startY = (int)ev.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				int currentScrollY = (int)ev.getY();//当前active点的y,要设置给头部的偏移值
				// Dividing by 3.5 damps the pull. A 350 px drag gives 100 px, and with a header
				// height of 80 the top padding becomes -80 + 100 = 20. That is above 0, so the
				// state becomes pull-ready. In general the finger must travel more than 3.5 ×
				// headerHeight.
				int pullDistance = (int) ((currentScrollY - startY)/3.5f);
				int headerTopPadding = -headerHeight + pullDistance;
				// The header only follows the finger at the top of the list, on a downward pull,
				// and with no refresh or load-more in progress. A padding of exactly 0 changes
				// neither state, so the current one is kept.
				if ((this.firstVisibleItem == 0) && (pullDistance > 0) && (this.refreshState != stateRefreshing) && !this.isLoadingMore){
					//判断状态切换状态
					if ((headerTopPadding > 0) && (this.refreshState == stateNormal)){
						//可以松开刷新状态
						this.refreshState = statePullReady;
						//更新头部所有
						updateHeaderByState();
					}else if ((headerTopPadding < 0) && (this.refreshState == statePullReady)){
						//未达到刷新状态
						this.refreshState = stateNormal;
						updateHeaderByState();
					}
					//设置
					headerView.setPadding(0, headerTopPadding, 0, 0);
				}
				break;
			}
			case MotionEvent.ACTION_UP:{
				// On release, pull-ready shows the whole header and starts a refresh, while normal
				// hides the header again. In the refreshing state nothing changes, so the header
				// stays open.
				if (this.refreshState == statePullReady){
					Logger.logMessage("刷新数据.");
					//可以刷新
					this.headerView.setPadding(0, 0, 0, 0);
					this.refreshState = stateRefreshing;
					updateHeaderByState();
					
					//调用刷新
					if (this.refreshListener != null){
						this.refreshListener.onRefresh();
					}
				}else if (this.refreshState == stateNormal){
					//不刷新
					this.headerView.setPadding(0, -this.headerHeight, 0, 0);
				}
				
				break;
			}
		}
		
		// Events always go on to the ListView as well, so the list keeps scrolling normally while
		// the header is being pulled.
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Every argument is passed through except maxOverScrollY, which is replaced by
	 * overScrollOffset.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		//返回值:若滑动到顶而overScroll则返回true, 其它情况返回false
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, this.overScrollOffset, isTouchEvent);
	}
	
	/**
	 * This only affects the next scroll-state check. It does not hide a footer that is already
	 * showing.
	 */
	public void setLoadMore(boolean isEnabled){
		this.loadMoreEnabled = isEnabled;
	}

	/**
	 * With no listener set, a release still puts the header into the refreshing state, and it
	 * stays there until onRefreshComplete is called.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
}
