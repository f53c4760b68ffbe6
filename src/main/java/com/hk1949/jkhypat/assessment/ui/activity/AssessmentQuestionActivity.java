/*
 * Walks the user through a server-supplied list of health-assessment questions one at a time and
 * then opens the result list. onCreate reads the assessment type and fetches its factors. The
 * success callback merges them with answers cached on disk (compareLocalToReq), then builds the
 * screen through initValue and listenerEvent. questionCount is the shared cursor into
 * assessFactors: an answer or a valid date moves it forward, and "previous" moves it back. Each
 * move re-runs initValue, which creates a new adapter, so listenerEvent must be called again
 * afterwards to reattach the answer listener.
 */
package com.hk1949.jkhypat.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.business.process.AssessFactorProcess;
import com.hk1949.jkhypat.assessment.business.request.AssessRequester;
import com.hk1949.jkhypat.assessment.business.response.OnGetAssessFactorListener;
import com.hk1949.jkhypat.assessment.data.file.CacheAssessFactorManager;
import com.hk1949.jkhypat.assessment.data.model.AssessFactor;
import com.hk1949.jkhypat.assessment.data.model.AssessType;
import com.hk1949.jkhypat.assessment.ui.adapter.AssessmentQuestionListAdapter;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.jkhypat.utils.AgeUtil;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Describe：问题界面
 */
public class AssessmentQuestionActivity extends NewBaseActivity
{
	/**
	 * Intent extra key under which the caller must pass an AssessType; without it the activity
	 * closes.
	 */
	public static final String KEY_ASSESS_TYPE = "key_assess_type";
	/**
	 * Request code for the result-list screen; onActivityResult checks it to step back from the
	 * end.
	 */
	private static final int REQ_QUESTION_CODE = 1000;
	/**
	 * Static list of option labels shared by every instance; initLetter fills it from sLetters and
	 * it is handed to each adapter.
	 */
	public static List<String> letters = new ArrayList<>();
	public static final String[] sLetters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};

	/**
	 * UI
	 */
	//标题栏
	private CommonTitle commonTitle;
	private TextView tvQuestionTitle;
	private TextView tvProgress;
	private TextView tvDate;
    private TextView tvLastQuestion;//上一题
	private ListView lvQuestion;
	private ProgressBar progressBar;
	private AssessmentQuestionListAdapter questionListAdapter;

	/**
	 * 数据
	 */
	private AssessType assessType;
	/**
	 * Index of the question on screen. When it equals assessFactors.size(), every question has
	 * been answered and initValue leaves the screen unchanged.
	 */
	private int questionCount = 0;
	private List<AssessFactor> assessFactors = new ArrayList<>();

	/**
	 * Bound to the looper of the thread that builds the activity; used for the short delays before
	 * switching questions.
	 */
	private Handler mHandler = new Handler();
	/**
	 * 请求类
	 */
	private AssessRequester assessRequester;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Must be created before requestAssessFactor, because compareLocalToReq reads the cache
		// through it.
		factorManager = new CacheAssessFactorManager(getActivity());
		setContentView(R.layout.activity_assessment_question);
		if (getAndVerifyLaunchParams()) {
			initLetter();
			initView();
			initEvent();
			initRequest();
			requestAssessFactor();
		}
		else {
			ToastFactory.showToast(getActivity(), "缺失启动参数");
			finish();
		}
	}

	@Override
	protected boolean getAndVerifyLaunchParams() {
		super.getAndVerifyLaunchParams();
		assessType = (AssessType) getIntent().getSerializableExtra(KEY_ASSESS_TYPE);
		// False only when the extra is absent or null, which leads onCreate to show a toast and
		// finish.
		return (assessType != null);
	}

	/*初始化字母*/
	public static void initLetter()
	{
		for(int i = 0; i < sLetters.length; i++){
			letters.add(sLetters[i]);
		}
	}

	@Override
	protected void initView() {
         commonTitle = (CommonTitle) findViewById(R.id.ct_title);
		 tvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
		 tvProgress = (TextView) findViewById(R.id.tv_progress);
		 tvDate = (TextView) findViewById(R.id.tv_date);
		 tvLastQuestion = (TextView) findViewById(R.id.tv_last_question);
		 lvQuestion = (ListView) findViewById(R.id.lv_question);
		 progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void initValue() {
		//显示标题
		Logger.e("gjj initValue"," questionCount value:" + questionCount + " assessFactors size value:" + assessFactors.size());
		// Guards the get(questionCount) calls, which would otherwise throw once the cursor is past
		// the last question.
		if(questionCount != assessFactors.size()){
			tvQuestionTitle.setText(assessFactors.get(questionCount).getFactorContent());
			Map<String, String> answerMaps = assessFactors.get(questionCount).getAnswerFormatBean().getFormats();
			// A question with no answer map is treated as a date question, so the option list is
			// swapped for the date picker trigger.
			if(answerMaps == null){
				Logger.e("gjj answerMaps null");
				//当是填写出生年月日的时候，隐藏listview，显示时间选择的控件
				lvQuestion.setVisibility(View.GONE);
				tvDate.setVisibility(View.VISIBLE);
			}else{
				Logger.e("gjj answerMaps not null");
				//不是填写年月日，就不隐藏
				lvQuestion.setVisibility(View.VISIBLE);
				tvDate.setVisibility(View.GONE);
				// A fresh adapter per question drops the earlier select listener, which is why
				// each caller of initValue follows it with listenerEvent.
				questionListAdapter = new AssessmentQuestionListAdapter(getActivity(), assessFactors.get(questionCount).getAnswerFormatBean().getFormats(), letters, assessFactors.get(questionCount));
				lvQuestion.setAdapter(questionListAdapter);
			}
		}
	}

	@Override
	protected void initEvent() {
		commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
	}

    @Override
    protected void initRequest()
    {
        assessRequester = new AssessRequester();
    }

	/**
	 * 获取指标问题
	 */
	private void requestAssessFactor() {
		showProgressDialog("加载中...");
		// The type id selects which factors the server returns; both callbacks close the loading
		// dialog first.
		assessRequester.getAssessFactor(assessType.getAssessTypeId(), new OnGetAssessFactorListener() {
			@Override
			public void onGetAssessFactorSuccess(List<AssessFactor> assessFactorsList) {
				hideProgressDialog();
				assessFactors.clear();
				assessFactors.addAll(assessFactorsList);
				//合并本地数据与请求数据
                compareLocalToReq(assessFactors);

				//数据初始化界面开始
				initValue();
				//赋值才有数据，不然NullPointException
				listenerEvent();
				showProgress();
				// Stays null when the first question shown is a date question, so the check avoids
				// a null dereference.
				if (questionListAdapter != null) {
					questionListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onGetAssessFactorFail(Exception e) {
				hideProgressDialog();
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 监听事件
	 */
	private void listenerEvent(){
		//选择题选择
		if (questionListAdapter != null) questionListAdapter.setOnSelectAnswer(new AssessmentQuestionListAdapter.OnSelectAnswer() {
			@Override
			public void select(int pos,String id,String answer) {
				// Reads the current index before the increment, so the answer is stored on the
				// question that was on screen.
				AssessFactor assessFactor = assessFactors.get(questionCount);
				assessFactor.setAnswerId(id);
				assessFactor.setSelectAnswer(answer);
				//延迟一小会儿修改问题数据和跳转问题
				questionCount++;
				// On the last answer the title is left as is, because nothing new will be
				// displayed.
				if(questionCount != assessFactors.size()){
					//赋值空
					initAssessmentTitle();
				}
				// The delayed block redraws the next question, rebinds listeners and updates the
				// previous button and progress. It then opens the result list once the cursor
				// equals the list size.
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						refreshData();
						listenerEvent();
						clickNextQuestion();
						showProgress();
						jumpToNext();
					}
				}, 10);
			}
		});

		//时间选择
		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseDate();
			}
		});

		//上一题
		tvLastQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the title at once, while the decrement and redraw happen 10 ms later on
				// the handler.
				initAssessmentTitle();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						questionCount--;
						refreshData();
						listenerEvent();
						clickPreviousQuestion();
						showProgress();
					}
				}, 10);
			}
		});
	}

	/*初始化问题标题*/
	private void initAssessmentTitle(){
		tvQuestionTitle.setText("");
	}

	/**计算进度**/
	private void showProgress(){
		// Integer division; an empty list gives a weight of 0. With 10 questions and questionCount 3,
		// weight is 4*100/10 = 40. Once questionCount reaches the size, weight goes past 100 (110
		// for 10), and ProgressBar clamps it to its max.
		int weight = assessFactors.isEmpty() ? 0 : ((questionCount + 1) * 100) / assessFactors.size();
		// At the end the counter reads size/size (e.g. 10/10) rather than 11/10.
		if(questionCount == assessFactors.size()){
			tvProgress.setText("进度："+ questionCount + "/" + assessFactors.size());
		}else{
			tvProgress.setText("进度："+ (questionCount + 1) + "/" + assessFactors.size());
		}
		Logger.e("gjj weight"," weight value " + weight);
		progressBar.setProgress(weight);
	}

	/**
	 * 重新显示数据
	 */
	private void refreshData(){
		//重新显示
		initValue();
		//重新赋值
		if (questionListAdapter != null) {
			questionListAdapter.notifyDataSetChanged();
		}
	}

	/**点击之后和问题总数是否相等**/
	private void clickNextQuestion(){
		// Hides "previous" once all questions are done, since the result screen is opening.
		tvLastQuestion.setVisibility(questionCount == assessFactors.size() ? View.GONE : View.VISIBLE);
	}

	/**点击上一题的时候是否等于第一题0**/
	private void clickPreviousQuestion(){
		// Hides "previous" on the first question so the cursor cannot go below 0.
		tvLastQuestion.setVisibility(questionCount == 0 ? View.GONE : View.VISIBLE);
	}

	/**跳转**/
	private void jumpToNext(){
		// Uses startActivityForResult so this screen stays alive; a RESULT_OK return steps back to
		// the last question.
		if(questionCount == assessFactors.size()){
			//开始跳转
            Intent intent = new Intent(getActivity(),AssessmentResultListActivity.class);
            intent.putExtra("key_assess_factor", (Serializable)assessFactors);
            intent.putExtra("key_hospital_id", assessType.getHospitalIdNo());
			startActivityForResult(intent,REQ_QUESTION_CODE);
		}
	}

    /**
     * Unlike jumpToNext, this finishes this activity. It is reached only when every requested
     * question already has a cached answer.
     */
    private void jumpToListActivity(List<AssessFactor> assessFactors){
        Intent intent = new Intent(getActivity(), AssessmentResultListActivity.class);
        intent.putExtra("key_assess_factor", (Serializable) assessFactors);
        intent.putExtra("key_hospital_id", assessType.getHospitalIdNo());
        startActivity(intent);
        finish();
    }

	/*获取默认的时间*/
	private String getDefaultDate(){
		int defaultYear = 1975;
		int defaultMonth = 3;
		int defaultDay = 15;

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, defaultYear);
		// Calendar months start at 0, so 3 + 2 = 5 gives June. The default is therefore
		// 1975-06-15.
		c.set(Calendar.MONTH, defaultMonth + 2);
		c.set(Calendar.DAY_OF_MONTH, defaultDay);
		String formatDate = DateUtil.getFormatDate(c.getTimeInMillis(), "yyyy-MM-dd");
		Logger.e("gjj format"," formatDate " + formatDate);
		return DateUtil.getFormatDate(c.getTimeInMillis(), "yyyy-MM-dd");
	}

	/*显示当前的日期*/
	protected String getDate(int year, int month, int day)
	{
		// Numbers are joined without zero padding, e.g. 1975, 6, 5 gives "1975-6-5".
		return year + "-" + month + "-" + day;
	}

	/*显示日期*/
	private void displayDate(String strDate){
		tvDate.setText(strDate);
	}

	/*验证日期的合法性*/
	private boolean getValidAge(long lDate){
		boolean isCorrectAge = false;
		int age = AgeUtil.getAge(lDate);
        // Accepts ages 30 through 85 inclusive. For example, 29 shows a toast and returns false.
        if(age < 30 || age > 85){
			ToastFactory.showToast(getActivity(), "请选择年龄在30~85之间");
		}else{
			isCorrectAge = true;
		}
		return isCorrectAge;
	}

	/*选择日期*/
	private void chooseDate(){
		// Converts the yyyy-MM-dd default into the yyyyMMdd form passed to the picker.
		String strDate = DateUtil.getFormatDate(getDefaultDate(), "yyyy-MM-dd", "yyyyMMdd");
		final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(),R.style.dialog_warn,strDate);
		datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener()
		{
			@Override
			public void onDataChanged(int year, int month, int day)
			{
				MyDatePickerDialog.DatePickBean datePickBean = datePickerDialog.getCurrentTime();
				// The date is taken from the dialog's current time rather than the callback
				// arguments. Only a valid age stores an answer and advances.
				if(getValidAge(datePickBean.getTime().getTime())){
					displayDate(getDate(datePickBean.year, datePickBean.month, datePickBean.day));

					//保存时间
					final AssessFactor assessFactor = assessFactors.get(questionCount);
					// The date is stored as both the answer id and the answer text in yyyy-MM-dd
					// form.
					assessFactor.setAnswerId(DateUtil.getFormatDate(datePickBean.getTime().getTime(),"yyyy-MM-dd"));
					assessFactor.setSelectAnswer(DateUtil.getFormatDate(datePickBean.getTime().getTime(), "yyyy-MM-dd"));
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							questionCount++;
							refreshData();
							listenerEvent();
							clickNextQuestion();
							showProgress();
							jumpToNext();
						}
					}, 10);
				}
			}
		});
		datePickerDialog.show();
	}

	/**
	 * 回调处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Coming back from the result list, the cursor moves from size to the last index, and
			// that question is redrawn with its listeners.
			if(requestCode == REQ_QUESTION_CODE){
                //回到上一题
				questionCount--;
                refreshData();
                listenerEvent();
				//判断当前是不是最后一题，如果是，显示tvLastQuestion，如果不是就隐藏
				tvLastQuestion.setVisibility(questionCount == (assessFactors.size() - 1) ? View.VISIBLE : View.GONE);
			}
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

		// Null only if onCreate finished early because the launch extra was missing.
		if (assessRequester != null) {
			assessRequester.cancelAllRequest();
		}
    }
	private CacheAssessFactorManager factorManager;

	private void compareLocalToReq(List<AssessFactor> factorsByReq){
		// Cached answers are stored as a serialized list that mDataParser turns back into
		// AssessFactor objects. An empty or null string skips merging, so the fresh server list is
		// used as is.
		String risks = factorManager.readCacheData(factorManager.getFileName());
		if(!StringUtil.isNull(risks)){
			List<AssessFactor> factorsByLoc = mDataParser.parseList(risks,AssessFactor.class);

			List<AssessFactor> finishedFactors = new ArrayList<>();
			List<AssessFactor> unfinishedFactors = new ArrayList<>();

			Logger.e("gjj OOOOOOOOOOO 从本地获取的字符串"," risks value :"+ risks + " 请求到的数据集合：" + factorsByReq.size() + " 本地数据集合：" + factorsByLoc.size());
			//请求到的指标因子不多于本地数据指标因子
			if(factorsByReq.size() <= factorsByLoc.size()){
				finishedFactors = AssessFactorProcess.getFinishedQuestions(factorsByLoc, factorsByReq);
				unfinishedFactors = AssessFactorProcess.getUnfinishedFactors(factorsByLoc, factorsByReq);
				assessFactors.clear();
				//从本地获取到的答案datas 赋值给当前界面的数据集合，然后直接跳转
				if(unfinishedFactors.size() == 0){
					assessFactors.addAll(finishedFactors);
					jumpToListActivity(assessFactors);
				}
				//从本地获取的答案 + 从服务器获取的多出来的部分
				else{
					assessFactors.addAll(finishedFactors);
					assessFactors.addAll(unfinishedFactors);
					// For example, 10 requested with 3 unfinished sets the cursor to 7, the
					// position right after seven finished entries when finishedFactors holds
					// seven.
					questionCount = factorsByReq.size() - unfinishedFactors.size();
					clickPreviousQuestion();
				}
			}
			//请求到的指标因子大于本地数据指标因子
			else if(factorsByReq.size() > factorsByLoc.size()){
				finishedFactors = AssessFactorProcess.getFinishedQuestions(factorsByLoc, factorsByReq);
				questionCount = finishedFactors.size();
				List<AssessFactor> tmpList = new ArrayList<AssessFactor>(factorsByReq);
				// Any requested factor whose content text matches a finished one is dropped from
				// the copy, so finished questions are not listed twice.
				for(AssessFactor result1:factorsByReq){
					for(AssessFactor result2:finishedFactors){
						if(result1.getFactorContent().equals(result2.getFactorContent())){
							tmpList.remove(result1);
						}
					}
				}
				List<AssessFactor> tempFactors = new ArrayList<>();
				tempFactors.addAll(finishedFactors);
				tempFactors.addAll(tmpList);
				assessFactors.clear();
				//已完成的问题在前，其余请求到的问题在后
				assessFactors.addAll(tempFactors);
				clickPreviousQuestion();
			}
		}
	}
}
