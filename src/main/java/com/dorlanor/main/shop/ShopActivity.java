/*
 * Runs a three-tab product shop screen. It first finds the user's supplier by company or by area,
 * then loads product categories. For the shown tab it loads a recommended list, whose first item
 * becomes the list header, and then paged product lists. One list view and one adapter are shared
 * by all tabs; switching tabs swaps in that tab's cached list, header and paging state from
 * parallel arrays indexed by tab position. Replies reach handleResult through mHandler, and
 * product replies are relayed by tabHandler so they carry their tab; checkout checks stock, then
 * opens payment or address entry.
 */
package com.dorlanor.main.shop;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.dream.api.entity.MemberDeliveryAddress;
import com.dream.api.entity.PageInfo;
import com.dream.api.entity.ProductCategories;
import com.dream.api.entity.ProductStock;
import com.dream.api.entity.Products;
import com.dream.api.entity.Result;
import com.dream.api.entity.UserSuppliers;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.addr.AddrEditActivity;
import com.dorlanor.main.addr.AreaActivity;
import com.dorlanor.main.view.PullDownUpListView;
import com.dorlanor.main.view.RectImageView;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.BitmapMgr;
import com.dorlanor.util.BizUtil;
import com.dorlanor.util.DialogUtil;
import com.dorlanor.util.LULog;
import com.dorlanor.util.TimeUtil;
import com.dorlanor.util.UserInfo;
import com.dorlanor.util.animation.Effectstype;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends BaseActivity implements TabHost.OnTabChangeListener {
	public TabHost mTab;
	public Button mConfirmBtn;
	public TextView mTotalPriceTv;
	public PullDownUpListView mMainLv;

	private LinearLayout mPreviewLinear;
	private PopupWindow mPopWindow;
	private RectImageView mPreviewIv;
	private TextView mPreviewTv;

	private int[] titleIds;
	private ImageView[] tabIv;
	private TextView[] tabTv;
	private View[] tabs;
	private int[] tabIds;
	private int tabPosition;
	private List<ProductCategories> categories;
	private List<Products> products;
	/**
	 * First recommended product per tab, shown as the list header; an entry stays null while that
	 * tab's recommend reply had no data.
	 */
	private Products[] tops;
	/**
	 * One product list per tab, indexed like tabIds and shared with the adapter by reference, so
	 * additions here show after setList.
	 */
	private List[] lists;
	private View topView;

	/**
	 * Next page number to request per tab, starting at 0 and raised by one for each successful
	 * product-list reply that has data; sized to the three tabs.
	 */
	private int[] currents = new int[3];
	/**
	 * Whether pull-up loading stays on per tab; an entry turns false once currents reaches the
	 * page count the server reports.
	 */
	private boolean[] hasNext = { true, true, true };
	/**
	 * Keeps onTabChanged from touching lists and the adapter until the first product-list reply
	 * has been handled.
	 */
	private boolean isFirstLoad = true;

	private ShopAdapter shopAdapter;
	
	/**
	 * Filter sent with every product request; it carries only the supplier id, set when the
	 * supplier reply succeeds.
	 */
	private Products productParameter;
	/**
	 * Supplier from the supplier reply; its opening hours decide whether checkout may go on and
	 * fill the tips dialog.
	 */
	private UserSuppliers userSuppliers;

	private InsertOrderSuccessBroadcastReceiver mInsertOrderSuccessBroadcastReceiver;
	private ChangeAreaBroadcastReceiver mChangeAreaBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		setTitle(R.string.shop_title);
		setBackBtn();
		setRightBtn();
		init();
		iniPopupWindow();
		registerReceiver();
	}

	@Override
	protected void onResume() {
		// With neither an area nor a company, initRequest sends no supplier request, so the user
		// is sent to pick an area and this screen closes.
		if (!UserInfo.getInstance().hasAreaId()&&!UserInfo.getInstance().hasCompany()) {
			Intent intent = new Intent(this, AreaActivity.class);
			intent.putExtra("INTENT_AREA_ACTION", AreaActivity.ACTION_SHOPACTIVITY);
			startActivity(intent);
			finish();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; both receivers are created there, so neither is
		// null here.
		unregisterReceiver(mInsertOrderSuccessBroadcastReceiver);
		unregisterReceiver(mChangeAreaBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void initView() {
		mTab = (TabHost) findViewById(R.id.shop_tab);
		mTab.setup();

		titleIds = new int[] { R.string.shop_meal, R.string.shop_fruit,
				R.string.shop_market };
		tabs = new View[titleIds.length];
		tabIds = new int[] { R.id.shop_tab1_linear, R.id.shop_tab2_linear,
				R.id.shop_tab3_linear };
		tabTv = new TextView[titleIds.length];
		tabIv = new ImageView[titleIds.length];
		for (int i = 0; i < tabIds.length; i++) {
			tabs[i] = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			tabTv[i] = (TextView) tabs[i].findViewById(R.id.tab_tv);
			tabIv[i] = (ImageView) tabs[i].findViewById(R.id.tab_iv);
			tabTv[i].setText(titleIds[i]);
			mTab.addTab(mTab.newTabSpec(String.valueOf(i))
					.setIndicator(tabs[i]).setContent(tabIds[i]));
		}
		mTab.setOnTabChangedListener(this);
		// The caller may open a given tab; without the extra the first tab, 0, is shown.
		tabPosition = getIntent().getIntExtra("INTENT_SHOP_CURRENT", 0);
		mTab.setCurrentTab(tabPosition);
		setTabBack();
		mTotalPriceTv = (TextView) findViewById(R.id.shop_total_price_tv);
		mConfirmBtn = (Button) findViewById(R.id.shop_confirm_btn);
		mMainLv = (PullDownUpListView) findViewById(R.id.shop_main_lv);
	}

	@Override
	protected void initLinster() {
		mConfirmBtn.setOnClickListener(this);

		// Only the starting tab's list is created now, so the adapter starts on a non-null empty
		// list; the other tabs get theirs in onTabChanged.
		lists = new List[titleIds.length];
		tops = new Products[titleIds.length];
		lists[tabPosition] = new ArrayList<Products>();
		shopAdapter = new ShopAdapter(this, lists[tabPosition]);
		mMainLv.setAdapter(shopAdapter);
		mMainLv.setPullDownToRefreshEnable(false);
		mMainLv.setOnRefreshOrLoadListener(new PullDownUpListView.OnRefreshOrLoadListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoad() {
				// Pull-up asks for the next page of the shown tab, using that tab's page counter
				// and category; the reply is tagged with the same tab.
				task[3] = new BaseAsyncTask(R.string.METHOD_PRODUCT_LIST,
						tabHandler(tabPosition));
				task[3].execute(ParameterUtil.getParameterWithIDandData(
						currents[tabPosition],getCategoriesID(tabPosition + 1),productParameter));
			}
		});
		mMainLv.setPullUpToLoadEnable(hasNext[tabPosition]);
		mMainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LULog.i(position);
				// A tap while the preview is open only closes it; the next tap opens the preview
				// for the tapped item.
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				} else {
					Products product = (Products) parent
							.getItemAtPosition(position);
					BitmapMgr.display(mPreviewIv, product.getLargeImage());
					String desc = product.getDescription()==null?"":product.getDescription();
					mPreviewTv.setText(desc);
					mPopWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL, 0, 0);
					Effectstype.Preview.getAnimator().setDuration(300)
							.start(mPreviewLinear);
				}
			}
		});
	}
	
	@Override
	protected void initRequest() {
		// A company takes precedence over an area; with neither, no request is sent, and onResume
		// has already sent the user to pick an area.
		if (UserInfo.getInstance().hasCompany()) {
			task[0] = new BaseAsyncTask(R.string.METHOD_SUPPLIER_DEPENDCOMPANY, mHandler);
			task[0].execute(ParameterUtil.getParameter());
			startProgress();
		}else if (UserInfo.getInstance().hasAreaId()) {
			task[0] = new BaseAsyncTask(R.string.METHOD_SUPPLIER_DEPENDCENTER, mHandler);
			task[0].execute(ParameterUtil.getParameterWithID(String.valueOf(UserInfo.getInstance().getAreaId())));
			startProgress();
		}
	}
	
	@SuppressLint("UseValueOf")
	@Override
	public void onTabChanged(String tabId) {
		// Tab ids are the strings of the indexes 0 to 2 set in initView, so parsing one gives the
		// array index directly.
		tabPosition = new Integer(tabId);
		setTabBack();
		if (!isFirstLoad) {
			// The list has at most the one header this screen adds, so the old tab's header is
			// removed before the new tab's header, if any, is added.
			if (mMainLv.getHeaderViewsCount() > 0) {
				mMainLv.removeHeaderView(topView);
			}
			if (tops[tabPosition]!=null) {
				addTopView(tops[tabPosition]);
			}
			// A tab's list is null until the tab is first shown; creating it here makes later
			// calls reuse it. Like handleResult, the request is for the user's supplier.
			if (lists[tabPosition] == null) {
				lists[tabPosition] = new ArrayList<Products>();
				task[2] = new BaseAsyncTask(R.string.METHOD_PRODUCT_RECOMMEND,
						tabHandler(tabPosition));
				task[2].execute(ParameterUtil.getParameterWithIDandData(
						getCategoriesID(tabPosition + 1), productParameter));
			} else {
				shopAdapter.setList(lists[tabPosition]);
			}
			mMainLv.setPullUpToLoadEnable(hasNext[tabPosition]);
		}
	}

	private void setTabBack() {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabPosition == i) {
				tabTv[i].setTextColor(getResources().getColor(
						R.color.tab_selected));
				tabIv[i].setVisibility(View.VISIBLE);
			} else {
				tabTv[i].setTextColor(getResources().getColor(
						R.color.tab_noselected));
				tabIv[i].setVisibility(View.GONE);
			}
		}
	}

	private void iniPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.shop_preview, null);
		mPreviewLinear = (LinearLayout) layout
				.findViewById(R.id.shop_preview_linear);
		mPreviewIv = (RectImageView) layout.findViewById(R.id.shop_preview_iv);
		mPreviewTv = (TextView) layout.findViewById(R.id.shop_preview_tv);
		// Full-screen and focusable; a tap anywhere on the layout, or outside it, closes the
		// preview.
		mPopWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
		mPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_gray));
		mPopWindow.setOutsideTouchable(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.shop_confirm_btn:
			// When the supplier is closed the dialog shows its hours and checkout stops here.
			if (!TimeUtil.isOpen(userSuppliers)) {
				tipsDialog();
				break;
			}
			// Stock is checked only when something has been picked; the reply goes on in
			// handleResult.
			if (products != null && products.size() > 0) {
				startProgress();
				task[4] = new BaseAsyncTask(R.string.METHOD_PRODUCT_CHECKSTOCK,mHandler);
				task[4].execute(ParameterUtil.getParameterWithData(BizUtil.getOrderItemsList(products)));
			}
			break;
		default:
			super.onClick(view);
		}
	}

	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_SUPPLIER_DEPENDCOMPANY:
		case R.string.METHOD_SUPPLIER_DEPENDCENTER:
			@SuppressWarnings("unchecked")
			Result<UserSuppliers> resultSupplier = (Result<UserSuppliers>) msg.obj;
			// Code 1 is the only code treated as success here; any other code stops the progress
			// and shows the server message.
			if(resultSupplier.getCode() == 1){
				userSuppliers = resultSupplier.getData();
				productParameter = new Products();
				productParameter.setSupplierId(userSuppliers.getId());
				task[1] = new BaseAsyncTask(R.string.METHOD_PRODUCTCATEGORY_LIST,mHandler);
				task[1].execute();
				// A closed supplier only gets the tips dialog; categories and products still load.
				if (!TimeUtil.isOpen(userSuppliers)) {
					tipsDialog();
				}
			} else {
				stopProgress();
				showToast(resultSupplier.getMessage());
			}
			break;
		case R.string.METHOD_PRODUCTCATEGORY_LIST:
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				Result<List<ProductCategories>> resultCategories = (Result<List<ProductCategories>>) msg.obj;
				// Categories stay unchanged when the response object is null. getCategoriesID
				// reads them in the next step; without a loaded list no category matches.
				categories = resultCategories.getData();
			}
			// Even without a category reply the recommend request goes out, with a null category
			// id. Tab 0 asks for sorted 1, tab 2 for sorted 3.
			task[2] = new BaseAsyncTask(R.string.METHOD_PRODUCT_RECOMMEND,
					tabHandler(tabPosition));
			task[2].execute(ParameterUtil.getParameterWithIDandData(
					getCategoriesID(tabPosition + 1),productParameter));
			break;
		case R.string.METHOD_PRODUCT_RECOMMEND:
			@SuppressWarnings("unchecked")
			Result<List<Products>> resultRecommend = (Result<List<Products>>) msg.obj;
			// arg1 is the tab that asked; the list and header on screen change only if it is
			// still shown.
			int recommendTab = msg.arg1;
			if (resultRecommend.getData() != null && !resultRecommend.getData().isEmpty()) {
				// On first load the tab's list is still empty, so recommended products come first,
				// ahead of any pages.
				lists[recommendTab].addAll(resultRecommend.getData());
				tops[recommendTab] = resultRecommend.getData().get(0);
				if (recommendTab == tabPosition) {
					shopAdapter.setList(lists[recommendTab]);
					addTopView(tops[recommendTab]);
				}
			}
			// The first product page is requested whether or not recommendations came back, so
			// paging starts either way.
			task[3] = new BaseAsyncTask(R.string.METHOD_PRODUCT_LIST, tabHandler(recommendTab));
			task[3].execute(ParameterUtil.getParameterWithIDandData(currents[recommendTab], getCategoriesID(recommendTab + 1),productParameter));
			break;
		case R.string.METHOD_PRODUCT_LIST:
			// Progress and the pull-up spinner end for every product-list reply, success or not.
			stopProgress();
			mMainLv.onFinishLoad();
			isFirstLoad = false;
			@SuppressWarnings("unchecked")
			Result<List<Products>> resultProducts = (Result<List<Products>>) msg.obj;
			// arg1 is the tab that asked, which may no longer be the one shown.
			int pageTab = msg.arg1;
			if(resultProducts.getCode() == 1){
				if (resultProducts.getData() != null) {
					// Example: page count 3 and currents 0; three successful replies raise it to
					// 1, 2 and then 3, and at 3 pull-up loading turns off for that tab.
					currents[pageTab]++;
					lists[pageTab].addAll(resultProducts.getData());
					if (pageTab == tabPosition)
						shopAdapter.setList(lists[pageTab]);
				}
				PageInfo pi = resultProducts.getPageInfo();
				if (currents[pageTab] >= pi.getPageCount()) {
					hasNext[pageTab] = false;
					if (pageTab == tabPosition)
						mMainLv.setPullUpToLoadEnable(hasNext[pageTab]);
				}
			}
			break;
		case R.string.METHOD_PRODUCT_CHECKSTOCK:
			@SuppressWarnings("unchecked")
			Result<List<ProductStock>> resultProductStocks = (Result<List<ProductStock>>) msg.obj;
			if (resultProductStocks.getCode() ==  1) {
				// Logged-in users first get their recommended address; others go straight to
				// address entry with the picked products.
				if (UserInfo.getInstance().isLogin()) {
					task[5] = new BaseAsyncTask(
							R.string.METHOD_ADDRESS_RECOMMEND, mHandler);
					task[5].execute(ParameterUtil.getParameter());
				} else {
					stopProgress();
					Intent intent = new Intent();
					intent.putExtra("INTENT_SHOP_PRODUCTS",
							(Serializable) products);
					intent.setClass(ShopActivity.this, AddrEditActivity.class);
					startActivity(intent);
				}
			} else {
				stopProgress();
				showToast(resultProductStocks.getMessage());
			}
			break;
		case R.string.METHOD_ADDRESS_RECOMMEND:
			stopProgress();
			@SuppressWarnings("unchecked")
			Result<MemberDeliveryAddress> resultAddress = (Result<MemberDeliveryAddress>) msg.obj;
			// Code 1 opens payment with the address, code 2 opens address entry; any other code
			// only ends the progress.
			switch (resultAddress.getCode()) {
			case 1:
				MemberDeliveryAddress address = resultAddress.getData();
				Intent intent = new Intent();
				intent.putExtra("INTENT_SHOP_ADDRESS", address);
				intent.putExtra("INTENT_SHOP_PRODUCTS",(Serializable) products);
				intent.setClass(ShopActivity.this, PaymentActivity.class);
				startActivity(intent);
				break;
			case 2:
				Intent intent2 = new Intent(ShopActivity.this, AddrEditActivity.class);
				intent2.putExtra("INTENT_SHOP_PRODUCTS",(Serializable) products);
				startActivity(intent2);
				break;
			default:
				
			}
			break;
		}
	}

	/**
	 * Builds a new header on each call and keeps it in topView so later removals find it. The
	 * description fills the suggestion text and the name the description text. The header is not
	 * selectable, so it gets no item clicks.
	 */
	private void addTopView(Products product) {
		topView = LayoutInflater.from(this).inflate(R.layout.shop_list_top,null);
		TextView mSuggestionTv = (TextView) topView.findViewById(R.id.shop_top_suggestion_tv);
		mSuggestionTv.setText(product.getDescription());
		TextView mDescTv = (TextView) topView.findViewById(R.id.shop_top_desc_tv);
		mDescTv.setText(product.getName());
		ImageView photoIv = (ImageView) topView.findViewById(R.id.shop_top_iv);
		BitmapMgr.display(photoIv, product.getThumbnails());
		mMainLv.addHeaderView(topView, null, false);
	}
	/**
	 * Maps a tab to a category by its sorted value, where tab 0 means sorted 1. Returns null when
	 * no category matches, as when no category list has been loaded.
	 */
	private String getCategoriesID(int sorted) {
		if (categories == null)
			return null;
		for (ProductCategories categorie : categories) {
			if (categorie.getSorted()==sorted) {
				return categorie.getId();
			}
		}
		return null;
	}
	
	/**
	 * Product requests answer through this handler, which hands the answer on to mHandler with
	 * the tab that asked as arg1, so that a tab switch in between cannot put it in the wrong tab.
	 */
	private Handler tabHandler(final int position) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only what, obj and the tab are passed on; the tab replaces arg1, which
				// handleResult reads for product replies.
				mHandler.obtainMessage(msg.what, position, 0, msg.obj).sendToTarget();
			}
		};
	}

	/**
	 * Creates an empty list on first call, so callers never get null.
	 */
	public List<Products> getProducts() {
		if (products == null) {
			products = new ArrayList<Products>();
		}
		return products;
	}

	/**
	 * The adapter calls this with the picked products after each count change; the total is
	 * recomputed from that list.
	 */
	public void setProducts(List<Products> products) {
		this.products = products;
		mTotalPriceTv.setText(BizUtil
				.getPriceString(BizUtil.getTotalPrice(products)));
	}
	
	private void tipsDialog() {
		// The supplier's start and end times fill the first and second placeholders of the tips
		// string.
		String msg = MessageFormat.format(getString(R.string.shop_open_tips), userSuppliers.getStartTime(),userSuppliers.getEndTime());
		DialogUtil.init(this, null, msg, null,null, null, null).show();
	}
	
	private void registerReceiver() {
		IntentFilter insertOrderSuccessIntentFilter = new IntentFilter();
		// The order-placed receiver clears picks; the second receiver below resets all tab data
		// when the area changes.
		insertOrderSuccessIntentFilter.addAction("com.dorlanor.broadcast.receiver.INSERT_ORDER_SUCCESS");
		mInsertOrderSuccessBroadcastReceiver = new InsertOrderSuccessBroadcastReceiver();
		registerReceiver(mInsertOrderSuccessBroadcastReceiver,insertOrderSuccessIntentFilter);
		
		IntentFilter changeAreaIntentFilter = new IntentFilter();
		changeAreaIntentFilter.addAction("com.dorlanor.broadcast.receiver.CHANGE_AREA");
		mChangeAreaBroadcastReceiver = new ChangeAreaBroadcastReceiver();
		registerReceiver(mChangeAreaBroadcastReceiver,changeAreaIntentFilter);
	}

	/**
	 * After an order is placed, the picked products and the counts in every tab's list are
	 * cleared, and the total is redrawn.
	 */
	private class InsertOrderSuccessBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			products.clear();
			for (List<Products> list : lists) {
				if (list != null)
					BizUtil.clearProductsListNum(list);
			}
			shopAdapter.setList(lists[tabPosition]);
			mTotalPriceTv.setText(BizUtil.getPriceString(BizUtil
					.getTotalPrice(products)));
		}
	}
	
	private class ChangeAreaBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (mMainLv.getHeaderViewsCount() > 0) {
				mMainLv.removeHeaderView(topView);
			}
			for (int i = 0; i < lists.length; i++) {
				// Only the shown tab is loaded again below; the others load, header included, when
				// they are next shown.
				lists[i] = i == tabPosition ? new ArrayList<Products>() : null;
				tops[i] = null;
				currents[i] = 0;
				hasNext[i] = true;
			}
			// no product may have been picked yet
			if (products != null) {
				products.clear();
			}
			
			shopAdapter.setList(lists[tabPosition]);
			mMainLv.setPullUpToLoadEnable(hasNext[tabPosition]);
			// Picks were cleared above, so the total is reset to zero.
			mTotalPriceTv.setText(BizUtil.getPriceString(0));
			
			// Restarts the chain from the supplier request; isFirstLoad stays false, so a tab
			// switch loads at once.
			initRequest();
		}
	}
}
