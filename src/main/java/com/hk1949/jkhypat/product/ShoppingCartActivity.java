/*
 * Shows the signed-in user's shopping cart as an expandable list with one group per provider, and
 * lets the user tick items, change quantities, delete items or go on to an order. Every server
 * write (single update, list update, delete) ends by fetching the cart again, and that response
 * rebuilds mGroups, the select-all flag and the total price, which the adapter and views then
 * read. The adapter's mode is 1 for normal use, where ticks are sent to the server at once, and 2
 * for editing, where ticks only change local flags until editing ends. Quantity changes are
 * debounced through one handler and runnable shared by all rows, and back navigation is blocked by
 * doBack while such a change waits to be sent. initRQs must run before rqCart, because rqCart
 * sends through the proxies it builds.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.ShoppingCartBean;
import com.hk1949.jkhypat.bean.ShoppingCartResBean;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.product.business.process.ProductProcessor;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.widget.IntegerAddSubTextView;
import com.hk1949.jkhypat.widget.IntegerAddSubTextView.OnEventListener;
import com.hk1949.jkhypat.widget.IntegerAddSubTextView.OnValueChangedListener;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.jkhypat.widget.ProductNumInputDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivity implements
		OnClickListener {
	TextView tv_total_cost;
	ImageView iv_choose_all;

	PullToRefreshExpandableListView ptr_exlistview;

	CartListViewAdapter mCartListViewAdapter;
	Button btn_delete_all, btn_pay;

	JsonRequestProxy rqCart;
	JsonRequestProxy rqUpdate;
	JsonRequestProxy rqUpdateList;
	JsonRequestProxy rqDeleteList;
	ArrayList<ShoppingCartGroupBean> mGroups = new ArrayList<ShoppingCartGroupBean>();
	ShoppingCartResBean mShoppingCartResBean;

	boolean doBack = true;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// SOFT_INPUT_STATE_UNCHANGED leaves the soft keyboard as it is when the progress dialog
		// appears, so a quantity being typed is not disturbed.
		getProressDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		setContentView(R.layout.activity_shopping_cart);
		initViews();
		// In guide mode no request is built here and only the login prompt is shown. Otherwise the
		// requests are built and the cart is loaded. onResume, which runs after this, builds and
		// loads again.
		if (AppConfig.isGuideMode()) {
			// 引导模式
			final NormalDialog dialog = DialogFactory.showNormalDialog(
					getActivity(), "登录后可使用完整功能！");
			dialog.getBtn_choice1().setVisibility(View.GONE);
			dialog.setChoiceTwoListener("我知道了", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					Intent intent = new Intent();
					intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
					// The login screen is opened for a result under REQ_CODE_LOGIN, a code
					// inherited from the base activity.
					startActivityForResult(intent, REQ_CODE_LOGIN);
				}
			});
		} else {
			initRQs();
			rqCart();
		}
	}

	/**
	 * Builds the four request proxies with the current token in their URLs. It runs on every
	 * resume and when editing ends, so each run replaces the previous proxies and listeners. Every
	 * write listener reloads the cart, so the screen always redraws from server state rather than
	 * from local guesses.
	 */
	private void initRQs() {
		rqDeleteList = new JsonRequestProxy(
				URL.deleteProductCartList(mUserManager.getToken()));
		rqDeleteList.setJsonResponseListener(new CommonJsonResponseListener2(
				getActivity()) {

			@Override
			public void onResponse(JSONObject res) {
				// After a delete the screen returns to normal mode. A fresh adapter starts with
				// mode 1, and the cart is reloaded to drop the removed rows.
				setRightButton(1);
				mCartListViewAdapter = new CartListViewAdapter();
				ptr_exlistview.getRefreshableView().setAdapter(
						mCartListViewAdapter);
				rqCart();
			}
		});

		rqUpdateList = new JsonRequestProxy(
				URL.updateProductCartList(mUserManager.getToken()));
		rqUpdateList.setJsonResponseListener(new CommonJsonResponseListener2(
				getActivity()) {

			@Override
			public void onResponse(JSONObject res) {
				rqCart();
			}
		});

		rqUpdate = new JsonRequestProxy(
				URL.updateProductCart(mUserManager.getToken()));
		rqUpdate.setJsonResponseListener(new CommonJsonResponseListener2(
				getActivity()) {

			@Override
			public void onResponse(JSONObject res) {
				rqCart();
			}
		});

		// The query carries the person id and token in the URL, so rqCart sends an empty JSON
		// body.
		rqCart = new JsonRequestProxy(URL.queryProductCart(mUserManager.getPersonId()
				+ "", getToken()));
		rqCart.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {

			@Override
			public void onResponseSuccess(String response) {
				// The pull-to-refresh spinner is stopped first, so it ends even when the response
				// holds no success JSON or fails to parse.
				ptr_exlistview.onRefreshComplete();
				JSONObject res = getSussessJSON(response);
				if (res != null) {
					try {
						JSONObject data = res.getJSONObject("data");
						Gson gson = new Gson();
						// Groups are rebuilt from nothing on every load, so stale rows never
						// survive a refresh.
						mGroups.clear();
						mShoppingCartResBean = gson.fromJson(data.toString(),
								ShoppingCartResBean.class);
						boolean choseAll = true;
						// Items are grouped by provider id, keeping the order in which each
						// provider is first seen. Example: providers A, B, A give groups [A: items
						// 1 and 3, B: item 2].
						for (int i = 0; mShoppingCartResBean.getProductCartList() != null
								&& i < mShoppingCartResBean
								.getProductCartList().size(); i++) {
							ShoppingCartBean bean = mShoppingCartResBean
									.getProductCartList().get(i);
							// Items without product info are skipped entirely. They are not shown
							// and do not affect the select-all flag.
							if (bean.getProductInfo() != null) {
								boolean hasGroup = false;
								for (ShoppingCartGroupBean groupBean : mGroups) {
									// An empty provider id becomes "-1", so all such items fall
									// into one group. The first of them gets "-1" on its new group
									// below, and later ones get it here before matching.
									if (TextUtils.isEmpty(bean.getProductInfo()
											.getProviderIdNo())) {
										bean.getProductInfo().setProviderIdNo(
												"-1");
									}
									if (groupBean.providerIdNo.equals(bean
											.getProductInfo().getProviderIdNo())) {
										groupBean.items.add(bean);
										hasGroup = true;
										break;
									}
								}
								if (!hasGroup) {
									ShoppingCartGroupBean newGroupBean = new ShoppingCartGroupBean();
									newGroupBean.providerIdNo = bean
											.getProductInfo().getProviderIdNo();
									newGroupBean.providerName = bean
											.getProductInfo().getProviderName();
									if (TextUtils
											.isEmpty(newGroupBean.providerIdNo)) {
										newGroupBean.providerIdNo = "-1";
									}
									if (TextUtils
											.isEmpty(newGroupBean.providerName)) {
									}
									newGroupBean.items.add(bean);
									mGroups.add(newGroupBean);
								}
								// One unticked item is enough to clear select-all.
								if (!bean.isChosen()) {
									choseAll = false;
								}
							}
						}
						// With no items the loop leaves choseAll true, so an empty cart is forced
						// to unticked here.
						if (mShoppingCartResBean == null
								|| mShoppingCartResBean.getProductCartList() == null
								|| mShoppingCartResBean.getProductCartList()
										.isEmpty()) {
							choseAll = false;
						}
						ShoppingCartActivity.this.choseAll = choseAll;
						updateChoseAllImageView();
						// The total is the server's final total and is not summed from the rows.
						updateTotalPrice(mShoppingCartResBean
								.getFinalTotalPrice());
						mCartListViewAdapter.notifyDataSetChanged();
						// Every group is expanded after each load, so all items are visible at
						// once.
						expandListView();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseLocal(String response) {
			}
		});
	}

	protected void updateTotalPrice(double totalPrice) {
		tv_total_cost.setText(NumberUtil.formatValue(totalPrice));
	}

	/**
	 * Group count comes from mGroups, so this must run after the groups are rebuilt.
	 */
	protected void expandListView() {
		for (int i = 0; i < mCartListViewAdapter.getGroupCount(); i++) {
			ptr_exlistview.getRefreshableView().expandGroup(i);
		}
	}

	private void rqCart() {
		sendRQ(rqCart, new JSONObject());
	}

	private void initViews() {
		setTitle("购物车");
		setRightButton(1);
		setLeftImageButtonListener(finishActivity);

		initPTREXListView();
		tv_total_cost = findTextView(R.id.tv_total_cost);
		iv_choose_all = findImageView(R.id.iv_choose_all);
		iv_choose_all.setOnClickListener(this);
		btn_delete_all = findButton(R.id.btn_delete_all);
		btn_pay = findButton(R.id.btn_pay);

		btn_delete_all.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * Mode 1 shows the pay bar and an edit button that switches to mode 2. Mode 2 shows the delete
	 * bar and a done button that returns to mode 1. Leaving edit mode reloads the cart, so local
	 * ticks made while editing are replaced by server state.
	 */
	private void setRightButton(int mode) {
		if (1 == mode) {
			findViewById(R.id.lay_bottom_pay).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_bottom_delete).setVisibility(View.GONE);
			setRightText("编辑", new OnClickListener() {

				@Override
				public void onClick(View v) {
					setRightButton(2);
				}
			});
			if (mCartListViewAdapter != null) {
				mCartListViewAdapter.setMode(mode);
			}
		} else {
			findViewById(R.id.lay_bottom_pay).setVisibility(View.GONE);
			findViewById(R.id.lay_bottom_delete).setVisibility(View.VISIBLE);
			setRightText("完成", new OnClickListener() {

				@Override
				public void onClick(View v) {
					setRightButton(1);
					initRQs();
					rqCart();
				}
			});
			if (mCartListViewAdapter != null) {
				mCartListViewAdapter.setMode(mode);
			}
		}
		// The redraw applies the new mode to each row's tick enablement.
		if (mCartListViewAdapter != null) {
			mCartListViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The default group arrows are hidden. Pulling down reloads the cart, and pulling up does
	 * nothing.
	 */
	private void initPTREXListView() {
		ptr_exlistview = (PullToRefreshExpandableListView) findViewById(R.id.ptr_exlistview);
		mCartListViewAdapter = new CartListViewAdapter();
		ptr_exlistview.getRefreshableView().setAdapter(mCartListViewAdapter);
		ptr_exlistview.getRefreshableView().setGroupIndicator(null);
		ptr_exlistview
				.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						rqCart();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {

					}
				});
	}

	/**
	 * Reads the activity's mGroups directly, so it must be notified after that list changes.
	 */
	private class CartListViewAdapter extends BaseExpandableListAdapter {
		private int mode = 1;

		public void setMode(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}

		@Override
		public ShoppingCartBean getChild(int groupPosition, int childPosition) {
			return mGroups.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are all 0; hasStableIds returns false, so the list does not rely on them.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder mHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shoppingcart_product_layout, null);
				mHolder = new ChildViewHolder();
				mHolder.initViews(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ChildViewHolder) convertView.getTag();
			}
			final ShoppingCartBean cartBean = getChild(groupPosition,
					childPosition);
			mHolder.bean = cartBean;
			mHolder.tv_product_name.setText(cartBean.getProductInfo()
					.getProductName());
			mHolder.tv_des.setText(cartBean.getProductInfo().getProductSpec());
			mHolder.tv_price.setText(String.format(getString(R.string.product_price), NumberUtil.formatValue(ProductProcessor.getDealPrice(cartBean.getProductInfo()))));
			ImageLoader.displayImage(cartBean.getProductInfo()
					.getProductThumbPic(), mHolder.iv_product_pic,
					ImageLoader.getCommon(R.drawable.default_shangpin));
			// While a debounced quantity update for this row is pending, the pending value is
			// shown instead of the server's buyNumber. Example: buyNumber 2 and the user steps to
			// 3, so a redraw within the next second still shows 3.
			mHolder.productNum.setValue(delayUpdateRunnable.pending && delayUpdateRunnable.cartIdNo == cartBean.getCartIdNo()
					? delayUpdateRunnable.value : cartBean.getBuyNumber());
			mHolder.iv_product_choose
					.setImageResource(cartBean.isChosen() ? R.drawable.gouxuan_on
							: R.drawable.gouxuan);
			// In normal mode the tick is disabled for items with status 0, which also show the
			// off-shelf overlay. In edit mode every row can be ticked, so such items can be picked
			// for deletion.
			if (mode == 1) {
				mHolder.iv_product_choose.setEnabled(cartBean.getProductInfo()
						.getCurrentStatus() != 0);
			} else {
				mHolder.iv_product_choose.setEnabled(true);
			}
			if (cartBean.getProductInfo().getCurrentStatus() != 0) {
				mHolder.offTheShelf.setVisibility(View.GONE);
			} else {
				mHolder.offTheShelf.setVisibility(View.VISIBLE);
			}
			// Row clicks open the product detail with the product info under "bean". Children are
			// not selectable, so this listener is the only click path.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ProductDetailActivity.class);
					intent.putExtra("bean", cartBean.getProductInfo());
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			Logger.e("getChildrenCount " + groupPosition + " count "
					+ mGroups.get(groupPosition).items.size());
			return mGroups.get(groupPosition).items.size();
		}

		@Override
		public ShoppingCartGroupBean getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			Logger.e("getGroupCount " + mGroups.size());
			return mGroups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder mHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shoppingcart_company_layout, null);
				mHolder = new GroupViewHolder();
				mHolder.initViews(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (GroupViewHolder) convertView.getTag();
			}
			mHolder.bean = getGroup(groupPosition);
			String providerName = getGroup(groupPosition).providerName;
			mHolder.tv_company_name.setText(providerName);
			// A group counts as ticked only when all of its items are chosen, and the result is
			// written back to isChose, which the group tick handler reads. Groups always hold at
			// least one item, because each is created with one.
			boolean isChecked = true;
			for (ShoppingCartBean bean : getGroup(groupPosition).items) {
				if (!bean.isChosen()) {
					isChecked = false;
					break;
				}
			}
			if (isChecked) {
				getGroup(groupPosition).isChose = true;
				mHolder.iv_company_choose
						.setImageResource(R.drawable.gouxuan_on);
			} else {
				getGroup(groupPosition).isChose = false;
				mHolder.iv_company_choose.setImageResource(R.drawable.gouxuan);
			}
			// The spacer above a group is hidden for the first group only.
			if (groupPosition == 0) {
				mHolder.topView.setVisibility(View.GONE);
			} else {
				mHolder.topView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * The listener is attached once, when the view is inflated, but bean is reassigned on
		 * every bind. A recycled header therefore acts on the group it was last bound to.
		 */
		private class GroupViewHolder {
			public View lay_company;
			public TextView tv_company_name;
			public ImageView iv_company_choose;
			public View topView;
			ShoppingCartGroupBean bean;

			public void initViews(View convertView) {
				topView = convertView.findViewById(R.id.topView);
				lay_company = convertView.findViewById(R.id.lay_company);
				tv_company_name = (TextView) convertView
						.findViewById(R.id.tv_company_name);
				iv_company_choose = (ImageView) convertView
						.findViewById(R.id.iv_company_choose);
				initListener();
			}

			private void initListener() {

				iv_company_choose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// In normal mode the group's opposite state is sent for all its items,
							// and the reload redraws the screen. In edit mode the items are
							// flipped locally.
							if (mode == 1) {
								rqChoseGroup(bean.items, !bean.isChose);
							} else {
								if (bean.isChose()) {
									// The loop variable hides the holder's bean field, so the
									// group is reached through GroupViewHolder.this.
									for (ShoppingCartBean bean : GroupViewHolder.this.bean.items) {
										bean.setChosen(false);
									}
									iv_company_choose
											.setImageResource(R.drawable.gouxuan);
								} else {
									for (ShoppingCartBean bean : GroupViewHolder.this.bean.items) {
										bean.setChosen(true);
									}
									iv_company_choose
											.setImageResource(R.drawable.gouxuan_on);
								}
								bean.setChose(!bean.isChose);
								
								// Counts the grouped items and checks whether all of them are
								// chosen. Example: a cart list of 3 with one item lacking product
								// info gives tempCount 2, so select-all is left as it was.
								int tempCount = 0;
								boolean allChosen = true;
								if (mGroups != null) {
									for (ShoppingCartGroupBean mGroup : mGroups) {
										tempCount+=mGroup.items.size();
										for (ShoppingCartBean item : mGroup.items) {
											if (!item.isChosen()) {
												allChosen = false;
											}
										}
									}
								}
								
								// Select-all follows the state of every grouped item only when the
								// grouped items account for the whole cart list.
								if (tempCount > 0 && tempCount == mShoppingCartResBean.getProductCartList().size()) {
									ShoppingCartActivity.this.choseAll = allChosen;
									updateChoseAllImageView();
								}
								if (mCartListViewAdapter != null) {
									mCartListViewAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		private class ChildViewHolder {
			public ShoppingCartBean bean;
			public View lay_product;
			public TextView tv_product_name;
			public TextView tv_des;
			public TextView tv_price;
			public ImageView iv_product_choose;
			public ImageView iv_product_pic;
			private View rootView;
			private IntegerAddSubTextView productNum;
			private ImageView offTheShelf;
			private ProductNumInputDialog productNumInputDialog;

			/**
			 * Each row holder owns its own quantity input dialog and wires it and the stepper
			 * once, using bean, which is reset on every bind.
			 */
			public void initViews(View convertView) {
				rootView = convertView;
				lay_product = convertView.findViewById(R.id.lay_product);
				tv_product_name = (TextView) convertView
						.findViewById(R.id.tv_product_name);
				tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				iv_product_choose = (ImageView) convertView
						.findViewById(R.id.iv_product_choose);
				iv_product_pic = (ImageView) convertView
						.findViewById(R.id.iv_product_pic);
				productNumInputDialog = new ProductNumInputDialog(ShoppingCartActivity.this);
				productNumInputDialog
						.setOnProductNumChangedListener(new ProductNumInputDialog.OnProductNumChangedListener() {

							@Override
							public void onProductNumChanged(int num) {
								// Typed quantities follow the same debounce as stepper changes. A
								// pending update for another cart item is sent at once, before the
								// shared runnable is reused for this item.
								showProgressDialog();
								if (delayUpdateRunnable.pending && delayUpdateRunnable.cartIdNo != bean.getCartIdNo()) {
									delayUpdateHandler.removeCallbacks(delayUpdateRunnable);
									delayUpdateRunnable.run();
								}
								productNum.setValue(num);
								delayUpdateHandler.removeCallbacks(delayUpdateRunnable);
								delayUpdateRunnable.setCartIdNoAndValue(bean.getCartIdNo(), num);
								delayUpdateHandler.postDelayed(
										delayUpdateRunnable, 1000);
							}
						});
				productNum = (IntegerAddSubTextView) convertView
						.findViewById(R.id.product_num);
				// The stepper keeps quantities from 1 up, so it cannot reach 0 from this row.
				productNum.setMax(Integer.MAX_VALUE);
				productNum.setMin(1);
				productNum
						.setOnEventListener(new OnEventListener() {
							
							@Override
							public void onValueEditTextClick() {
								// Tapping the number opens the input dialog instead of editing it
								// inline.
								productNumInputDialog.show();
							}
						});
				offTheShelf = (ImageView) convertView
						.findViewById(R.id.off_the_shelf);
				initListener();
			}

			private void initListener() {
				productNum
						.setOnValueChangedListener(new OnValueChangedListener() {

							@Override
							public void onValueChanged(int value) {
								showProgressDialog();
								if (delayUpdateRunnable.pending && delayUpdateRunnable.cartIdNo != bean.getCartIdNo()) {
									delayUpdateHandler.removeCallbacks(delayUpdateRunnable);
									delayUpdateRunnable.run();
								}
								// The back button and system back are blocked while the update
								// waits. rqUpdateBuyNumber restores both when it sends, so they
								// are blocked for about one second.
								setLeftImageButtonListener(null);
								doBack = false;
								// Quantity changes are debounced: any pending update is cancelled
								// and the new value is sent after 1000 ms. The handler and
								// runnable are shared by all rows, so a change on another row
								// within that second sends the pending one at once first.
								delayUpdateHandler.removeCallbacks(delayUpdateRunnable);
								delayUpdateRunnable.setCartIdNoAndValue(bean.getCartIdNo(), value);
								delayUpdateHandler.postDelayed(
										delayUpdateRunnable, 1000);
							}
						});

				// The tick image changes at once. In normal mode a single update is sent, and its
				// reload confirms the change. In edit mode select-all is recomputed locally over
				// the whole cart list, and the redraw updates the group tick.
				iv_product_choose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bean.isChosen()) {
							bean.setChosen(false);
							iv_product_choose
									.setImageResource(R.drawable.gouxuan);
						} else {
							bean.setChosen(true);
							iv_product_choose
									.setImageResource(R.drawable.gouxuan_on);
						}

						if (mode == 1) {
							rqUpdateChosen(bean.getCartIdNo(), bean.isChosen());
						} else {
							choseAll = true;
							for (ShoppingCartBean cartBean : mShoppingCartResBean
									.getProductCartList()) {
								if (!cartBean.isChosen()) {
									choseAll = false;
								}
							}
							if (choseAll) {
								iv_choose_all
										.setImageResource(R.drawable.gouxuan_on);
							} else {
								iv_choose_all
										.setImageResource(R.drawable.gouxuan);
							}
							if (mCartListViewAdapter != null) {
								mCartListViewAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Bound to the main looper, so the debounced update runs on the UI thread.
	 */
	private Handler delayUpdateHandler = new Handler(Looper.getMainLooper());
	/**
	 * One instance for the whole screen, so only one quantity update can be pending at a time.
	 */
	private DelayUpdateRunnable delayUpdateRunnable = new DelayUpdateRunnable();

	/**
	 * 延迟请求购物车单个商品数量
	 * 
	 * @param cartIdNo
	 * @param buyNumber
	 */
	private void rqUpdateBuyNumber(int cartIdNo, int buyNumber) {
		JSONObject params = new JSONObject();
		try {
			params.put("buyNumber", buyNumber);
			params.put("cartIdNo", cartIdNo);
			sendRQ(rqUpdate, params);
			// Sending the update ends the back-navigation block set by the quantity listener.
			setLeftImageButtonListener(finishActivity);
			doBack = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one item's chosen flag through the same proxy used for quantities. Its response
	 * reloads the cart.
	 */
	private void rqUpdateChosen(int cartIdNo, boolean isChosen) {
		JSONObject params = new JSONObject();
		try {
			params.put("isChosen", isChosen);
			params.put("cartIdNo", cartIdNo);
			sendRQ(rqUpdate, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether every cart item is chosen. It is set by each load and by the edit-mode tick
	 * handlers, and rqChoseAll sends its opposite.
	 */
	boolean choseAll = false;

	private void updateChoseAllImageView() {
		if (choseAll) {
			iv_choose_all.setImageResource(R.drawable.gouxuan_on);
		} else {
			iv_choose_all.setImageResource(R.drawable.gouxuan);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_choose_all:
			try {
				// In normal mode the opposite of the current select-all state is sent for every
				// item. In edit mode every item in the cart list is flipped locally, including
				// items not shown.
				if (mCartListViewAdapter.mode == 1) {
					rqChoseAll();
				} else {
					if (choseAll) {
						for (ShoppingCartBean bean : mShoppingCartResBean
								.getProductCartList()) {
							bean.setChosen(false);
						}
						iv_choose_all.setImageResource(R.drawable.gouxuan);
					} else {
						for (ShoppingCartBean bean : mShoppingCartResBean
								.getProductCartList()) {
							bean.setChosen(true);
						}
						iv_choose_all.setImageResource(R.drawable.gouxuan_on);
					}
					choseAll = !choseAll;
					if (mCartListViewAdapter != null) {
						mCartListViewAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_delete_all:
			deleteChosenGroup();
			break;
		case R.id.btn_pay:
			generateOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * Only chosen items with a non-zero quantity go to the order. The cart list inside
	 * mShoppingCartResBean is replaced by them before it is passed as "datas". Example: 3 items, 2
	 * chosen and one of those with quantity 0, leaves a list of 1. The next onResume reloads the
	 * full cart.
	 */
	private void generateOrder() {
		ArrayList<ShoppingCartBean> chosenBeans = new ArrayList<ShoppingCartBean>();
		// A missing response or a null list means there are no cart items.
		if (mShoppingCartResBean == null
				|| mShoppingCartResBean.getProductCartList() == null) {
			Toast.makeText(getActivity(), "购物车还没有商品，请立即添加", Toast.LENGTH_LONG)
					.show();
		} else {
			for (ShoppingCartBean bean : mShoppingCartResBean
					.getProductCartList()) {
				if (bean.isChosen() && bean.getBuyNumber() != 0) {// 仅将数量不为0的
																					// 勾选商品加到订单中
					chosenBeans.add(bean);
				}
			}

			if (chosenBeans.isEmpty()) {
				ToastFactory
						.showToast(getActivity(), "您未选中任何商品");
			} else {
				 mShoppingCartResBean.getProductCartList()
				 .clear();
				 mShoppingCartResBean.getProductCartList().addAll(
				 chosenBeans);
				Intent intent = new Intent(getActivity(),
						ProductOrderDetailActivity.class);
				intent.putExtra("datas", mShoppingCartResBean);
				startActivity(intent);
			}
		}
	}

	/**
	 * Collects the chosen items. An empty result still goes to rqDeleteGroup, which shows the
	 * prompt to pick items.
	 */
	private void deleteChosenGroup() {
		ArrayList<ShoppingCartBean> beans = new ArrayList<ShoppingCartBean>();
		if (mShoppingCartResBean != null
				&& mShoppingCartResBean.getProductCartList() != null) {
			for (ShoppingCartBean bean : mShoppingCartResBean
					.getProductCartList()) {
				if (bean.isChosen()) {
					beans.add(bean);
				}
			}
		}
		try {
			rqDeleteGroup(beans);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全选
	 * 
	 * @throws JSONException
	 */
	private void rqChoseAll() throws JSONException {
		JSONArray cartbeans = new JSONArray();
		for (ShoppingCartBean bean : mShoppingCartResBean
				.getProductCartList()) {
			JSONObject cartbean = new JSONObject();
			cartbean.put("cartIdNo", bean.getCartIdNo());
			cartbean.put("isChosen", !choseAll);
			cartbeans.put(cartbean);
		}
		sendRQ(rqUpdateList, cartbeans);
	}

	/**
	 * 选中组
	 * 
	 * @param beans
	 * @param isChose
	 * @throws JSONException
	 */
	private void rqChoseGroup(ArrayList<ShoppingCartBean> beans, boolean isChose)
			throws JSONException {
		JSONArray cartbeans = new JSONArray();
		for (ShoppingCartBean bean : beans) {
			JSONObject cartbean = new JSONObject();
			cartbean.put("cartIdNo", bean.getCartIdNo());
			cartbean.put("isChosen", isChose);
			cartbeans.put(cartbean);
		}
		sendRQ(rqUpdateList, cartbeans);
	}

	/**
	 * 删除选中组
	 * 
	 * @param beans
	 * @throws JSONException
	 */
	private void rqDeleteGroup(ArrayList<ShoppingCartBean> beans)
			throws JSONException {
		// Nothing is sent when no item is chosen.
		if (beans == null || beans.isEmpty()) {
			ToastFactory.showToast(getActivity(), "请选择要删除的商品");
			return;
		}
		// The delete body is a bare JSON array of cart ids, unlike the update bodies, which are
		// arrays of objects.
		JSONArray ids = new JSONArray();
		for (ShoppingCartBean bean : beans) {
			int cartIdNo = bean.getCartIdNo();
			ids.put(cartIdNo);
		}
		sendRQ(rqDeleteList, ids);
	}

	/**
	 * One provider's items as shown under a header. providerIdNo is "-1" for items without one,
	 * and isChose is recomputed each time the header is drawn.
	 */
	public class ShoppingCartGroupBean {
		public String providerIdNo;
		public String providerName;
		public boolean isChose = false;
		public ArrayList<ShoppingCartBean> items = new ArrayList<ShoppingCartBean>();

		public boolean isChose() {
			return isChose;
		}

		public void setChose(boolean isChose) {
			this.isChose = isChose;
		}
	}

	/**
	 * Rebuilds the requests and reloads on every resume, so returning from the order or detail
	 * screens shows current server state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initRQs();
		rqCart();
	}
	
	/**
	 * Holds the last scheduled quantity update. pending is true from scheduling until run, and
	 * rows and the stepper listener read it to show or flush the waiting value.
	 */
	private class DelayUpdateRunnable implements Runnable {
		int cartIdNo;
		int value;
		boolean pending;
		
		public void setCartIdNoAndValue(int cartIdNo, int value) {
			this.cartIdNo = cartIdNo;
			this.value = value;
			pending = true;
		}
		
		@Override
		public void run() {
			// pending is cleared before sending, so redraws fall back to the server's buyNumber
			// once the reload arrives.
			pending = false;
			rqUpdateBuyNumber(cartIdNo, value);
		}
	}
	
	@Override
	public void onBackPressed() {
		// System back does nothing while a quantity update is waiting to be sent.
		if (doBack) {
			super.onBackPressed();
		}
	}
}
