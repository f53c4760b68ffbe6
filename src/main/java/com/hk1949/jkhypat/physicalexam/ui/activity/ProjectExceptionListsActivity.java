/*
 * Lists the abnormal items under one exception category passed in the launching Intent, and opens
 * a web detail page for a tapped item. onCreate reads the category, builds the list and adapter,
 * sets up a cached request for the category's code and then posts it. The response handler refills
 * the list the adapter shares with the activity and notifies it. Each row's click builds a detail
 * URL from the bound item's id number.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.disease.data.model.ExceptionClassify;
import com.hk1949.jkhypat.disease.data.model.ExceptionProject;
import com.hk1949.jkhypat.disease.data.net.ExceptionProjectUrl;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectExceptionListsActivity extends BaseActivity {
	/**
	 * Intent extra key; the value must be a serializable ExceptionClassify, since initView and
	 * initRQs both read its fields straight away.
	 */
	public static final String KEY_CHILD_EXCEPTION_CLASSICFY = "key_child_exception_classicfy";

	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Shared with the adapter by reference; the response handler mutates this same object, so
	 * reassigning it would detach the adapter from new data.
	 */
	private List<ExceptionProject> exceptionProjects = new ArrayList<ExceptionProject>();

	private ExceptionClassify childException;

	// 接口请求
	private JsonRequestProxy rq_query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_exception_lists);
		childException = (ExceptionClassify) getIntent().getSerializableExtra(KEY_CHILD_EXCEPTION_CLASSICFY);
		initView();
		initRQs();
		// Order matters: initRQs needs the category read above, rqQuery posts through the proxy
		// initRQs builds, and that proxy's handler uses the adapter from initView.
		rqQuery();
	}

	private void initView() {
		setTitle(childException.getClassName());
		setLeftImageButtonListener(finishActivity);
		listView = (ListView) findViewById(R.id.listview);

		adapter = new MyAdapter(exceptionProjects, getActivity());
		listView.setAdapter(adapter);
	}

	private void initRQs() {
		// The category code travels in the URL itself, which is why rqQuery posts an empty
		// parameter map.
		rq_query = new JsonRequestProxy(getActivity(), ExceptionProjectUrl.queryExceptionList(childException.getClassCode()));
		rq_query.setCache(true);
		rq_query.setCacheName("cache_project_code_lists");
		// 缓存一周
		rq_query.setCacheTime(604800000L);
		rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String jsonFromServer) {
				// Only onResult fills the list; the local and success callbacks do nothing.
				queryResponse(jsonFromServer);
			}

			@Override
			public void onResponseLocal(String jsonFromServer) {

			}

			@Override
			public void onResponseSuccess(String jsonFromServer) {

			}

			private void queryResponse(String jsonFromServer) {
				hideProgressDialog();
				// A null result leaves the list untouched, though the dialog has already been
				// hidden.
				JSONObject jo = JsonUtil.getSuccess(getActivity(), jsonFromServer);
				if (jo != null) {
					Gson gson = new Gson();
					// Cleared first so a repeated response replaces rather than appends; if
					// parsing fails partway, items added so far stay and are shown by the notify
					// in the catch.
					exceptionProjects.clear();
					try {
						JSONArray array = jo.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							ExceptionProject exceptionProject = gson.fromJson(object.toString(), ExceptionProject.class);
							exceptionProjects.add(exceptionProject);
						}
						adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						adapter.notifyDataSetChanged();
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), erroMessage);

			}
		});
	}

	private void rqQuery() {
		showProgressDialog();
		// Cancels any request still running before posting again.
		rq_query.cancel();
		HashMap<String, String> maps = new HashMap<>();
		rq_query.post(maps);
	}

	public class MyAdapter extends BaseAdapter {
		/**
		 * This initializer is overwritten in the constructor by the activity's list.
		 */
		public List<ExceptionProject> exceptionProjects = new ArrayList<ExceptionProject>();
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(List<ExceptionProject> lists, Context context) {
			this.exceptionProjects = lists;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return exceptionProjects.size();
		}

		@Override
		public ExceptionProject getItem(int position) {
			return exceptionProjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only new rows are inflated and get a ViewHolder; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.single_textview, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ExceptionProject exceptionProject = getItem(position);
			holder.tvName.setText(exceptionProject.getExceptionName());
			// Set again on every bind so a recycled row opens the item it shows now, not the one
			// it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebViewerActivity.class);
					intent.putExtra("id", exceptionProject.getExceptionClass());
					intent.putExtra("title", exceptionProject.getExceptionName());
					// The viewer receives the item's class as "id", its name as the title and a
					// detail URL built from its id number.
					intent.putExtra("URL", URL.queryDetailException(exceptionProject.getExceptionIdNo()));
					startActivity(intent);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			private TextView tvName;

			public void initView(View v) {
				tvName = (TextView) v.findViewById(R.id.tv_name);
			}
		}
	}
}
