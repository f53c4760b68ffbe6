/*
 * Shows a paged, pull-to-refresh list of physical exam packages that the user narrows with a
 * search box and four drop-down popup windows for package type, hospital, sort order and filters.
 * Every choice is written into one shared PhysicalPackageQueryParam, and each change goes through
 * clearAndReload, which resets to page 1 and sets needClear so the success callback replaces the
 * list instead of appending to it. Scrolling to the end asks for the next page and appends it; if
 * that page fails, the page number is stepped back. The popup option lists come from two separate
 * requests at startup, and two of them get an extra "all" entry at position 0, which the listeners
 * turn into a null query field.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.data.model.Place;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamByConditionRequester;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamHospitalRequester;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetByFilterTypeListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetHospitalListener;
import com.hk1949.jkhypat.physicalexam.data.model.FilterType;
import com.hk1949.jkhypat.physicalexam.data.model.PackageType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalPackageQueryParam;
import com.hk1949.jkhypat.physicalexam.data.model.SortType;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalPackageAdapter;
import com.hk1949.jkhypat.physicalexam.ui.dialog.ChooseFilterWindow;
import com.hk1949.jkhypat.physicalexam.ui.dialog.ChooseHospitalWindow;
import com.hk1949.jkhypat.physicalexam.ui.dialog.ChoosePhysicalTypeWindow;
import com.hk1949.jkhypat.physicalexam.ui.dialog.ChooseSortTypeWindow;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.LoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen-wide state: queryParams holds every active criterion across searches, paging and popup
 * choices, and physicalPackages is the one list the adapter renders, so it is cleared and appended
 * to in place.
 */
public class PhysicalPackageActivity extends NewBaseActivity {
	/**
	 * Mode constant tested in initValue to choose between showing the search bar and showing the
	 * title bar.
	 */
	public static final String TYPE_SEARCH = "search";

	private CommonTitle title;
	private LoadMoreListView physicalPackageListView;
	private SwipeRefreshLayout physicalPackagesRefresh;
	private PhysicalPackageAdapter physicalPackageAdapter;
	private TextView choosePhysicalTypeView;                            //体检套餐类型
	private TextView chooseHospitalTextView;
	private TextView chooseOrderTypeTextView;                           //排序
	private TextView chooseFilterTextView;                              //筛选（性别、价格、等级）
	private ChoosePhysicalTypeWindow chooseTypeWindow;
	private ChooseSortTypeWindow chooseOrderWindow;
	private ChooseFilterWindow chooseFilterWindow;
	private ChooseHospitalWindow chooseHospitalWindow;
	private ClearEditText etSearch;
	private RelativeLayout layoutSearch;
	private LinearLayout ivTopLeftLayout;
	/**
	 * 是否需要清空列表
	 */
	private boolean needClear;

	/**
	 * 查询套餐请求的参数
	 */
	private PhysicalPackageQueryParam queryParams = new PhysicalPackageQueryParam();

	/**
	 * 符合条件的体检套餐的数量
	 */
	private long totalPhysicalPackagesRecord;

	/**
	 * 体检产品集合
	 */
	private List<PhysicalExamService> physicalPackages;
	/**
	 * Copies of the option lists delivered by the startup requests; they hold the same entries
	 * handed to the popup windows, including the prepended "all" entries for types and hospitals.
	 */
	private List<PackageType> packageTypes = new ArrayList<>();
	private List<Hospital> hospitals = new ArrayList<>();
	private List<SortType> orderTypes = new ArrayList<>();
	private List<FilterType> filterTypes = new ArrayList<>();

	private PhysicalPackageRequester physicalPackageRequester;
	private PhysicalExamByConditionRequester physicalExamByConditionRequester;
	private PhysicalExamHospitalRequester phyExamHospitalRequester;
	/**
	 * Fixed location built in initValue from a province code, a city code and the physical service
	 * flag; it is sent as the location of every package query.
	 */
	private Place huaiYin;

	private View loadingView;
	/**
	 * Only the editor-action handler writes this. Paging and clearAndReload read the edit box
	 * directly, so text typed but not submitted still goes into the next reload.
	 */
	private String searchName;
	private View layEmpty;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_package);
		initView();
		initValue();
		initEvent();
		initRequest();
		requestHospital();
		requestPackageByConditon();
		clearAndReload();
	}

	@Override
	protected void initView() {
		title = (CommonTitle) findViewById(R.id.ct_title);
		layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
		ivTopLeftLayout = (LinearLayout) findViewById(R.id.iv_top_left_layout);
		physicalPackageListView = (LoadMoreListView) findViewById(R.id.physical_packages);
		// More pages exist while fewer items are loaded than the server total. For example, 40
		// loaded of 45 gives true, and one more page of 20 brings 45, giving false. Before the
		// first success the total is 0, so this is false. physicalPackages is created later in
		// initValue, and this only reads it when called.
		physicalPackageListView.setLoadController(new LoadMoreListView.LoadController() {
			@Override
			public boolean haveMoreData() {
				return physicalPackages.size() < totalPhysicalPackagesRecord;
			}
		});
		physicalPackagesRefresh = (SwipeRefreshLayout) findViewById(R.id.physical_packages_refresh);
		physicalPackagesRefresh.setColorSchemeResources(R.color.blue_3);
		choosePhysicalTypeView = (TextView) findViewById(R.id.physical_type);
		chooseOrderTypeTextView = (TextView) findViewById(R.id.physical_sort);
		chooseFilterTextView = (TextView) findViewById(R.id.physical_filter);
		chooseHospitalTextView = (TextView) findViewById(R.id.physical_hospital);
		layEmpty = findViewById(R.id.layEmpty);
		TextView tvShowInfo = (TextView) layEmpty
				.findViewById(R.id.tvShowInfo);
		TextView tvShowInfo2 = (TextView) layEmpty
				.findViewById(R.id.tvShowInfo2);
		ImageView ivShowImg = (ImageView) layEmpty
				.findViewById(R.id.ivShowImg);
		ivShowImg.setImageResource(R.drawable.no_exam);
		tvShowInfo.setText("暂无预约套餐");
		tvShowInfo2.setText("暂时没有可供预约的体检套餐");
		// The ListView shows this layout in place of rows whenever the adapter has no items.
		physicalPackageListView.setEmptyView(layEmpty);

		// The four popups are created once and reused; their option lists are filled later by the
		// request callbacks.
		chooseTypeWindow = new ChoosePhysicalTypeWindow(this);
		chooseTypeWindow.setAnimationStyle(R.style.anim_popupwindow);
		chooseOrderWindow = new ChooseSortTypeWindow(this);
		chooseOrderWindow.setAnimationStyle(R.style.anim_popupwindow);
		chooseFilterWindow = new ChooseFilterWindow(this);
		chooseFilterWindow.setAnimationStyle(R.style.anim_popupwindow);
		chooseHospitalWindow = new ChooseHospitalWindow(this);
		chooseHospitalWindow.setAnimationStyle(R.style.anim_popupwindow);
		etSearch = (ClearEditText) findViewById(R.id.et_search);
		// Reacts to the keyboard's search action or the hardware search key. It starts a fresh
		// first-page query with the typed text and sets needClear so results replace the list,
		// then hides the keyboard. Returning true consumes the event; other actions return false
		// and pass through.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean result = false;
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))) {
					result = true;
					searchName = etSearch.getText().toString();
					needClear = true;
					queryParams.setPageNo(1);
					if (TextUtils.isEmpty(searchName)) {
						searchName = "";
						queryParams.setSearch(searchName);
						requestPhysicalPackages();
					} else {
						queryParams.setSearch(searchName);
						requestPhysicalPackages();
					}
					KeyBoardUtil.hideKeyBoard(getActivity(), etSearch);
				}
				return result;
			}
		});
		etSearch.requestFocus();
	}

	@Override
	protected void initValue() {
		if (TYPE_SEARCH.equals(TYPE_SEARCH)) {
			layoutSearch.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		} else {
			layoutSearch.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
		}
		// Footer view that LoadMoreListView shows while a further page is loading.
		physicalPackageListView.setLoadingView(getLoadingView());
		// Each page has 20 items. The load controller compares the loaded count with the server
		// total rather than comparing page numbers.
		queryParams.setPageCount(20);
		queryParams.setPageNo(1);

		huaiYin = new Place();
		huaiYin.setProvinceCode("320000");
		huaiYin.setCityCode("320800");
		huaiYin.setPhysicalServiceSign(true);
		queryParams.setLocation(huaiYin);

		// The adapter keeps this same list instance, so later code must clear and add to it and
		// call notifyDataSetChanged, never assign a new list.
		physicalPackages = new ArrayList<>();
		physicalPackageAdapter = new PhysicalPackageAdapter(PhysicalPackageActivity.this,
				physicalPackages);
		physicalPackageListView.setAdapter(physicalPackageAdapter);

		// A null argument resets all four drop-down buttons to the down arrow.
		changeFilterButtonStyle(null);
	}

	@Override
	protected void initEvent() {
		title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onRightClick() {
				// The right title action opens the hospital screen and closes this one.
				Intent intent = new Intent(PhysicalPackageActivity.this, PhysicalHospitalActivity.class);
				startActivity(intent);
				finish();
			}
		});
		ivTopLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		physicalPackageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Uses the smaller of the clicked position and the row id as the index into
				// physicalPackages. The cast to Serializable fails at runtime unless
				// PhysicalExamService implements it. Postage is added only when the package
				// carries hospital basic info.
				int postion = Math.min(position, (int) id);
				Intent intent = new Intent(getActivity(),
						PhysicalExamDetailActivity.class);
				intent.putExtra("phyHosInfo", (Serializable) physicalPackages.get(postion));
				if (physicalPackages.get(postion).getHospitalBasicInfo() != null) {
					intent.putExtra("postAge", physicalPackages
							.get(postion).getHospitalBasicInfo().getPostage());
				}
				startActivity(intent);

			}
		});
		physicalPackagesRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh reloads from page 1 with the current criteria and search
						// text.
						clearAndReload();
					}
				});
		physicalPackageListView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {
			@Override
			public void onLoadMore(ListView lv) {
				// needClear is false so the results are appended. The page number is advanced
				// before the request so the failure callback can step it back; for example, page 2
				// becomes 3, and a failure returns it to 2.
				needClear = false;
				int pageNo = queryParams.getPageNo() + 1;
				queryParams.setPageNo(pageNo);
				queryParams.setSearch(etSearch.getText().toString());
				requestPhysicalPackages();
			}
		});
		choosePhysicalTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideFilterWindows(chooseTypeWindow, choosePhysicalTypeView);
			}
		});
		chooseTypeWindow
				.setOnPhysicalTypeListener(new ChoosePhysicalTypeWindow.OnPhysicalTypeListener() {
					@Override
					public void onChoosePhysicalType(PackageType packageType,
													 int pos) {
						// Position 0 is the synthetic "全部类型" entry added in
						// requestPackageByConditon, so it clears the type criterion instead of
						// sending its "00" value. The title always shows the chosen label.
						if (pos == 0) {
							queryParams.setPhysicalTypeDictValue(null);
						}else {
							queryParams.setPhysicalTypeDictValue(packageType.getValue());
						}
						title.setTitle(packageType.getLabel());
						clearAndReload();
						changeFilterButtonStyle(null);
					}
				});
		chooseOrderTypeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideFilterWindows(chooseOrderWindow, chooseOrderTypeTextView);
			}
		});
		chooseOrderWindow.setOnOrderTypeListener(new ChooseSortTypeWindow.OnOrderTypeListener() {
			@Override
			public void onChooseOrderType(SortType orderType) {
				// The sort list has no "all" entry, so the chosen value is always sent.
				queryParams.setOrderbyTypeDictValue(orderType.getValue());
				clearAndReload();
				changeFilterButtonStyle(null);
			}
		});
		chooseFilterTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideFilterWindows(chooseFilterWindow, chooseFilterTextView);
			}
		});
		chooseFilterWindow
				.setOnFilterListener(new ChooseFilterWindow.OnFilterListener() {
					@Override
					public void onChooseFilterType(FilterType.Child sex,
												   FilterType.Child price,
												   FilterType.Child hospitalProperty,
												   FilterType.Child hospitalLevel) {
						// Each non-null child overwrites only its own field in
						// FilterTypeDictValue, which is created the first time any child is set. A
						// null child leaves the earlier value in place, so selections from
						// previous callbacks persist.
						if (sex != null) {
							if (queryParams.getFilterTypeDictValue() == null) {
								queryParams.setFilterTypeDictValue(new PhysicalPackageQueryParam.FilterTypeDictValue());
							}
							queryParams.getFilterTypeDictValue().setPhysical_filter_type_sex(sex.getValue());
						}
						if (price != null) {
							if (queryParams.getFilterTypeDictValue() == null) {
								queryParams.setFilterTypeDictValue(new PhysicalPackageQueryParam.FilterTypeDictValue());
							}
							queryParams.getFilterTypeDictValue().setPhysical_filter_type_price(price.getValue());
						}
						if (hospitalProperty != null) {
							if (queryParams.getFilterTypeDictValue() == null) {
								queryParams.setFilterTypeDictValue(new PhysicalPackageQueryParam.FilterTypeDictValue());
							}
							queryParams.getFilterTypeDictValue().setPhysical_filter_type_hospital_type(hospitalProperty.getValue());
						}
						if (hospitalLevel != null) {
							if (queryParams.getFilterTypeDictValue() == null) {
								queryParams.setFilterTypeDictValue(new PhysicalPackageQueryParam.FilterTypeDictValue());
							}
							queryParams.getFilterTypeDictValue().setPhysical_filter_type_hospital_level(hospitalLevel.getValue());
						}
						clearAndReload();
						changeFilterButtonStyle(null);
					}
				});
		chooseHospitalTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideFilterWindows(chooseHospitalWindow, chooseHospitalTextView);

			}
		});
		chooseHospitalWindow
				.setOnHospitalListener(new ChooseHospitalWindow.OnHospitalListener() {
					@Override
					public void onChooseHospital(Hospital hospital, int pos) {
						// Position 0 is the "全部医院" placeholder, which has no id set, so the
						// hospital criterion is cleared rather than read from it.
						if (pos == 0) {
							queryParams.setHospitalIdNo(null);
						}else {
							queryParams.setHospitalIdNo(hospital.getHospitalIdNo());
						}
						clearAndReload();
						changeFilterButtonStyle(null);
					}
				});
	}

	@Override
	protected void initRequest() {
		// These must exist before any request method runs; onCreate calls this before
		// requestHospital, requestPackageByConditon and clearAndReload.
		physicalPackageRequester = new PhysicalPackageRequester();
		physicalExamByConditionRequester = new PhysicalExamByConditionRequester();
		phyExamHospitalRequester = new PhysicalExamHospitalRequester();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels each requester's pending requests when the screen is destroyed; the null checks
		// cover destruction before initRequest ran.
		if (physicalPackageRequester != null) {
			physicalPackageRequester.cancelAllRequest();
		}
		if (physicalExamByConditionRequester != null) {
			physicalExamByConditionRequester.cancelAllRequest();
		}
		if (phyExamHospitalRequester != null) {
			phyExamHospitalRequester.cancelAllRequest();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes any open popup, and leaves the screen only when none is showing.
		if (haveFilterWindowShowing()) {
			closeAllFilterWindow();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 请求查找体检产品
	 */
	private void requestPhysicalPackages() {
		// Sends the token and the shared queryParams as they stand, so callers must set needClear,
		// the page number and the search text first. On success it stops both spinners, records
		// the server total for the load controller, clears the list if needClear is set, appends
		// the page and refreshes the adapter.
		physicalPackageRequester.querySelectTypePackage(
				mUserManager.getToken(), queryParams,
				new OnGetAllPackageListener() {

					@Nullable
					@Override
					public void onGetAllPackageSuccess(long totalRecord,
													   List<PhysicalExamService> packageList) {
						physicalPackageListView.loadComplete();
						physicalPackagesRefresh.setRefreshing(false);
						totalPhysicalPackagesRecord = totalRecord;
						if (needClear) {
							physicalPackages.clear();
						}
						physicalPackages.addAll(packageList);
						physicalPackageAdapter.notifyDataSetChanged();
					}

					@Override
					public void onGetAllPackageFail(Exception e) {
						// On a paging request (needClear false), the page number advanced by
						// onLoadMore is undone so the next scroll asks for the same page again.
						// First-page requests keep page 1.
						if (!needClear) {
							queryParams.setPageNo(queryParams.getPageNo() - 1);
						}
						physicalPackageListView.loadComplete();
						physicalPackagesRefresh.setRefreshing(false);
						ToastFactory.showToast(getActivity(), e.getMessage());
					}
				});
	}

	private void requestPackageByConditon() {
		physicalExamByConditionRequester.queryPackageByFilter(
				mUserManager.getToken(), new OnGetByFilterTypeListener() {

					@Override
					public void onGetByFilterTypeSuccess(
							List<PackageType> phyChosenTypeArray,
							List<FilterType> filterTypes,
							List<SortType> orderByTypes,
							Map<String, String> crowdTypes) {
						// The type list gets a first entry "全部类型" with value "00", which the type
						// listener recognizes by position 0. The response list itself is changed
						// and then handed to both the window and packageTypes.
						PhysicalPackageActivity.this.packageTypes.clear();
						//此处添加 “全部类别”的假数据
						PackageType packageType = new PackageType();
						packageType.setValue("00");
						packageType.setLabel("全部类型");
						phyChosenTypeArray.add(0, packageType);
						PhysicalPackageActivity.this.packageTypes.addAll(phyChosenTypeArray);
						chooseTypeWindow.setPackageTypes(phyChosenTypeArray);

						PhysicalPackageActivity.this.orderTypes.clear();
						PhysicalPackageActivity.this.orderTypes.addAll(orderByTypes);
						chooseOrderWindow.setOrderByTypes(orderByTypes);

						PhysicalPackageActivity.this.filterTypes.clear();
						PhysicalPackageActivity.this.filterTypes.addAll(filterTypes);
						chooseFilterWindow.setFilterTypes(filterTypes);
					}

					@Override
					public void onGetByFilterTypeFail(Exception e) {
						// On failure the popups keep whatever options they already had, which is
						// none at startup.
						hideProgressDialog();
						ToastFactory.showToast(getActivity(), e.getMessage());
					}
				});
	}

	private void requestHospital() {
		// The city uses the same province and city codes as huaiYin, so the hospital choices match
		// the location sent with package queries.
		City city = new City();
		city.setProvince("320000");
		city.setCityCode("320800");
		phyExamHospitalRequester.queryOpenedServiceHospital(
				mUserManager.getToken(), city, new OnGetHospitalListener() {

					@Override
					public void onGetHospitalSuccess(List<Hospital> hospitalList) {
						PhysicalPackageActivity.this.hospitals.clear();
						// The placeholder has only a name, so the hospital listener tells it apart
						// by position 0 rather than by an id.
						Hospital hospital = new Hospital();
						hospital.setHospitalName("全部医院");
						hospitalList.add(0, hospital);
						PhysicalPackageActivity.this.hospitals.addAll(hospitalList);
						chooseHospitalWindow.setHospitals(hospitalList);
					}

					@Override
					public void onGetHospitalFail(Exception e) {
					}
				});
	}

	/**
	 * Dismisses whichever popups are showing and puts every button back to the down arrow.
	 */
	private void closeAllFilterWindow() {
		if (chooseOrderWindow.isShowing()) {
			chooseOrderWindow.dismiss();
		}
		if (chooseTypeWindow.isShowing()) {
			chooseTypeWindow.dismiss();
		}
		if (chooseFilterWindow.isShowing()) {
			chooseFilterWindow.dismiss();
		}
		if (chooseHospitalWindow.isShowing()) {
			chooseHospitalWindow.dismiss();
		}
		changeFilterButtonStyle(null);
	}

	/**
	 * True if any of the four popups is showing; onBackPressed uses this to decide between closing
	 * popups and leaving.
	 */
	private boolean haveFilterWindowShowing() {
		return chooseOrderWindow.isShowing()
				|| chooseTypeWindow.isShowing()
				|| chooseFilterWindow.isShowing()
				|| chooseHospitalWindow.isShowing();
	}

	/**
	 * Shared path for startup, pull-to-refresh and every popup choice. It shows the refresh
	 * spinner, starts from page 1 with needClear set so the list is replaced, and takes the search
	 * text straight from the edit box.
	 */
	private void clearAndReload() {
		needClear = true;
		queryParams.setPageNo(1);
		physicalPackagesRefresh.setRefreshing(true);
		queryParams.setSearch(etSearch.getText().toString());
		requestPhysicalPackages();
	}

    /**
     * Tapping the button of the open popup just closes it. Tapping any other button closes all
     * popups, opens this one below its button and turns its arrow up, so at most one popup is open
     * at a time.
     */
    private void showOrHideFilterWindows(PopupWindow filterWindow, TextView controlButton) {
		if (filterWindow.isShowing()) {
			closeAllFilterWindow();
        } else {
			closeAllFilterWindow();
			filterWindow.showAsDropDown(controlButton);
			changeFilterButtonStyle(controlButton);
        }
    }

	/**
	 * Drawables are fetched on each call, and one down-arrow instance is set on all four buttons.
	 * Only the button passed in, if any, gets the up arrow.
	 */
	private void changeFilterButtonStyle(TextView openedFilterButton) {
		Drawable downArrow = getResources().getDrawable(R.drawable.down_1);
		Drawable upArrow = getResources().getDrawable(R.drawable.up_1);
		// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
		downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
		upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());

		choosePhysicalTypeView.setCompoundDrawables(null, null, downArrow, null);
		chooseHospitalTextView.setCompoundDrawables(null, null, downArrow, null);
		chooseOrderTypeTextView.setCompoundDrawables(null, null, downArrow, null);
		chooseFilterTextView.setCompoundDrawables(null, null, downArrow, null);

		if (openedFilterButton != null) {
			openedFilterButton.setCompoundDrawables(null, null, upArrow, null);
		}
	}

	/**
	 * Builds the centered blue "加载中..." text used as the list's loading footer, with 15dp of
	 * padding converted to pixels by DensityUtil.
	 */
	public View getLoadingView() {
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(getResources().getColor(R.color.blue_3));
		int padding = (int) DensityUtil
				.fromDpToPx(15);
		textView.setPadding(padding, padding, padding,
				padding);
		textView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		return textView;
	}
}
