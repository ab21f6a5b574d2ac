/*
 * Displays one ECG measurement record and lets the user page through its waveform ten minutes at a
 * time. Startup reads the record id and diagnosis state, binds views and listeners, then posts a
 * detail query. Each web request is a TaskWebAsync tagged with a string, and onTaskExecute and
 * onTaskFinished dispatch on that tag to parse the response and fill the views. Once the record
 * arrives, the diagnosis request, the waveform load and, when the AF series count is positive, the
 * AF file query all start. Waveform data come from half-hour CSV files in the app root folder,
 * downloaded as zip archives from KS3 when absent; the whole file is cached as strings and a
 * ten-minute slice is parsed and handed to ECGChartView. The file index, segment index and end
 * flag shared by the paging buttons, seek bar and time label change only after a slice has loaded.
 */
package com.brarivik.paxz.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.model.ModelEcgDiagnoseResult;
import com.brarivik.paxz.model.ModelUserXzRecord;
import com.brarivik.paxz.model.ModelWebResp;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.tools.LogUtil;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.tools.ToolsFileOperation;
import com.brarivik.paxz.tools.ToolsTimeFormat;
import com.brarivik.paxz.tools.ToolsZip;
import com.brarivik.paxz.web.WebHttpAnalyse;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;
import com.brarivik.paxz.widget.HaiWaiUAutoBrowserImgLayout;
import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.result.GetObjectResult;
import com.ksyun.ks3.services.handler.GetObjectResponseHandler;
import com.taltavel.doppler.bean.WebTXResult;
import com.taltavel.doppler.util.KS3Tools;
import com.taltavel.doppler.util.WebHttpTxAnalyse;
import com.seeker.luckychart.charts.ECGChartView;
import com.seeker.luckychart.model.Coordinateport;
import com.seeker.luckychart.model.ECGPointValue;
import com.seeker.luckychart.model.chartdata.ECGChartData;
import com.seeker.luckychart.model.container.ECGPointContainer;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 功能：心率记录详情页面。
 * */
public class ActivityXinzhangRecordDetail extends BaseActivity implements View.OnClickListener,
		TaskWebAsync.OnWebAsyncTaskListener, HaiWaiUAppTitleView.OnTitleViewClick {
	/**
	 * Tag of the diagnosis request; unlike the other tags it is sent with sendTXPostWebRequest and
	 * parsed into a WebTXResult.
	 */
	private static final String TASK_ECG_DIAGNOSE_RESULT = "TASK_ECG_DIAGNOSE_RESULT";

	/**
	 * 异步任务 TAG --- 查询记录详情
	 * */
	public final String TASK_TAG_QUERY_XZ_RECORD_DETAIL = "TASK_TAG_QUERY_XZ_RECORD_DETAIL";
	/**
	 * 异步任务 TAG --- 查询七牛存储文件的缓存地址
	 * */
	public final String TASK_TAG_QUERY_QN_FILE_URL = "TASK_TAG_QUERY_QN_FILE_URL";
	/**
	 * 异步任务 TAG --- 查询房颤文件地址
	 * */
	public final String TASK_TAG_QUERY_AF_FILE_URL = "TASK_TAG_QUERY_AF_FILE_URL";

	/**
	 * 记录标识
	 * */
	private String recordId = "";

	/**
	 * 记录状态
	 * */
	private String state = "";

	/**
	 * Record from the detail query; stays null until a successful response, and the paging
	 * listeners and refreshEcgNowTime do nothing while it is null.
	 */
	private ModelUserXzRecord userXzRecord;

	/**
	 * afTV, noisyTV, normalTV and errorTV are built in code by setResultTV rather than found in
	 * the layout.
	 */
	private TextView measureRateTV, measureTimeTV, measureTime2TV, avgRateTV, maxRateTV, minRateTV,resultTV,
	afTV,noisyTV,normalTV,errorTV;

	/**
	 * currentFileIndex is the zero-based half-hour file, currentShowIndex the ten-minute segment
	 * inside it (0 to 2), and totalFileCount the number of files derived from the measure time.
	 */
	private int currentFileIndex, currentShowIndex, totalFileCount;

	/**
	 * True when the shown segment is in the last file and holds fewer than tenMDotCount points;
	 * the next button then stops with a toast.
	 */
	private boolean isShowEnd;

	private View rlBefore, rlAfter;

	/**
	 * Formats the wall-clock time of the current chart position for tvNow.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private ECGChartView ecgChartView;

	private RemotePDFViewPager remotePDFViewPager;

	/**
	 * 测量完成后的情况
	 * */
	private TextView measureConclusionTV = null;

	/**
	 * 文档图片展示
	 * **/
	private HaiWaiUAutoBrowserImgLayout autoBrowserImgLayout = null;

	/**
	 * 图片区域解码器
	 */
	private BitmapRegionDecoder bitmapRegionDecoder = null;

	/**
	 * 图片解码参数
	 * */
	private BitmapFactory.Options bfOptions = null;

	/**
	 * 图片原始宽度
	 * */
	private int bitmapWidth = 0, bitmapHeight = 0, screenWidth = 0,
			bitmapShowWidth = 0;

	/**
	 * 心电数据
	 */
	private List<Float> floatEcgList = new ArrayList<>();

	/**
	 * 十分钟点数
	 */
	private int tenMDotCount = 10 * 60 * 100;

	/**
	 * 心电数据
	 */
	private List<String> ecgDataStrList = new ArrayList<>();

	DecimalFormat df =new DecimalFormat("0.00");

	private ImageView stateIV;
	private TextView stateTV;
	private TextView ecgExtraContent;

	/**
	 * tvNow shows the time at the chart position; seekBar both follows and sets that position.
	 */
	private TextView tvNow;
	private AppCompatSeekBar seekBar;

	//add AI result view
	private LinearLayout llAIResult;

	private TextView resultshowTV;

	/**
	 * Order matters: recoverData supplies state, which initView reads to hide the report button,
	 * and setListener needs the views initView found before loadContent sends the first request.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_xz_record_detail);

		recoverData(savedInstanceState);
		initView();
		setListener();
		loadContent();
	}

	@Override
	public void loadContent() {
		appTitleView.setTitleText("心电评估详情");
		appTitleView.setRightBtnText("分享");

		screenWidth = ToolsContext.obtainScreenWidth(ActivityXinzhangRecordDetail.this);

		// The dialog stays open until refreshEcgView finishes drawing or an error path closes it.
		showProgressDialog("正在获取数据…", true);

		queryXzRecordDetail();
	}

	@Override
	public void initView() {
		appTitleView = findViewById(R.id.paxz_app_title);


		measureRateTV = findViewById(R.id.activity_xz_record_detail_measure_rate);
		stateIV = findViewById(R.id.activity_xz_record_detail_measure_state_iv);
		stateTV = findViewById(R.id.activity_xz_record_detail_measure_state_tv);

		measureTimeTV = findViewById(R.id.activity_xz_record_detail_measure_time);
		measureTime2TV = findViewById(R.id.activity_xz_record_detail_measure_time_t);
		avgRateTV = findViewById(R.id.activity_xz_record_detail_measure_avg_rate_l);
		maxRateTV = findViewById(R.id.activity_xz_record_detail_measure_max_rate_l);
		minRateTV = findViewById(R.id.activity_xz_record_detail_measure_min_rate_l);

		resultTV = findViewById(R.id.activity_xz_record_detail_result);
		ecgExtraContent = findViewById(R.id.ecg_extra_content);

		autoBrowserImgLayout = findViewById(R.id.activity_xz_record_detail_slide_layout);

		tvWatchReport = findViewById(R.id.tv_watch_report);

		rlBefore = findViewById(R.id.rl_before);
		rlAfter = findViewById(R.id.rl_after);

		tvNow = findViewById(R.id.tv_now);
		seekBar = findViewById(R.id.seekbar);

		llAIResult = findViewById(R.id.ll_AI_result);

		resultshowTV = setResultTV("#333333");
		noisyTV = setResultTV("#666666");
		normalTV = setResultTV("#666666");
		errorTV = setResultTV("#666666");
		afTV = setResultTV("#666666");

		// For the WAIT_DIAGNOSE state the report button is hidden; state must already be set by
		// recoverData.
		if("WAIT_DIAGNOSE".equals(state)) {
			tvWatchReport.setVisibility(View.GONE);
		}

		ecgChartView = findViewById(R.id.ecgChart);
		// With frame rate 0 the chart does not refresh on its own, so it redraws only when
		// refreshEcgView calls applyRenderUpdate.
		ecgChartView.setFrameRate(0d); //禁用刷新
		ecgChartView.setTouchable(true);
		ecgChartView.setRenderMode(0);
	}

	/**
	 * 设置文字颜色和大小
	 */
	private TextView setResultTV(String color){
		// Builds a TextView with the given hex colour and text size 14; Color.parseColor throws
		// IllegalArgumentException for a malformed colour string.
		TextView setTV = new TextView(this);
		setTV.setTextColor(Color.parseColor(color));
		setTV.setTextSize(14);

		return setTV;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the first fragment found in this order: PDF, EntityMall, FunctionTipGuide,
		// XinzhangRecord; the activity is closed only when none is present, and the key is always
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.findFragmentByTag("FragmentPDF") != null)
				removeFragment(this.findFragmentByTag("FragmentPDF"), new int[] {
						R.anim.no_anim, R.anim.fragment_disappear_to_right });
			else if (this.findFragmentByTag("FragmentEntityMall") != null)
				removeFragment(
						this.findFragmentByTag("FragmentEntityMall"),
						new int[] { R.anim.no_anim,
								R.anim.fragment_disappear_to_right });
			else if (this.findFragmentByTag("FragmentFunctionTipGuide") != null)
				removeFragment(
						this.findFragmentByTag("FragmentFunctionTipGuide"), null);
			else if (this.findFragmentByTag("FragmentXinzhangRecord") != null)
				removeFragment(this.findFragmentByTag("FragmentXinzhangRecord"),
						new int[] { R.anim.no_anim,
								R.anim.fragment_disappear_to_right });
			else
				closeCurrentActivity(null);

			return true;
		}

		// Every other key returns false without calling super.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the image Glide downloaded in onQueryUrlComplete, if one was fetched.
		if (imageCacheFile != null) {
			imageCacheFile.delete();
		}
	}

	@Override
	public void setListener() {
		appTitleView.setOnTitleViewClick(this);
		rlBefore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userXzRecord != null && !TextUtils.isEmpty(userXzRecord.getMeasureFileMd5())) {
					// File 0 segment 0 is the start of the recording, so there is nothing earlier
					// to show.
					if (currentFileIndex == 0 && currentShowIndex == 0) {
						Toast.makeText(ActivityXinzhangRecordDetail.this, "没有更早的记录了",Toast.LENGTH_SHORT).show();
						return;
					}

					// The dialog is closed by refreshEcgView, or by the toast paths when loading
					// fails.
					showProgressDialog("加载中...", true);

					// From segment 0 the step goes to segment 2 of the previous file, e.g. file 1
					// segment 0 becomes file 0 segment 2; otherwise it stays in the same file.
					if (currentShowIndex == 0) {
						showEcgData(userXzRecord.getMeasureFileMd5(), (currentFileIndex - 1), 2);
					} else {
						showEcgData(userXzRecord.getMeasureFileMd5(), currentFileIndex, (currentShowIndex - 1));
					}
				}
			}
		});

		rlAfter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userXzRecord != null && !TextUtils.isEmpty(userXzRecord.getMeasureFileMd5())) {
					if (isShowEnd) {
						Toast.makeText(ActivityXinzhangRecordDetail.this, "没有更晚的记录了", Toast.LENGTH_SHORT).show();
						return;
					}

					showProgressDialog("加载中...", true);

					// Segment 2 is the last of a 30-minute file, so the next step is segment 0 of
					// the following file.
					if (currentShowIndex == 2) {
						showEcgData(userXzRecord.getMeasureFileMd5(), (currentFileIndex + 1), 0);
					} else {
						showEcgData(userXzRecord.getMeasureFileMd5(), currentFileIndex, (currentShowIndex + 1));
					}

				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new AppCompatSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fraction 0 to 1 of the bar, e.g. progress 250 of max 1000 gives 0.25.
				float coorPortX = progress * 1f / seekBar.getMax();
				// Only drags move the chart; changes made by the chart listener below just update
				// the time label.
				if (fromUser) {
					ecgChartView.setProgress(coorPortX);
				}
				refreshEcgNowTime(coorPortX);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		ecgChartView.setOnVisibleCoorPortChangedListener(new ECGChartView.OnVisibleCoorPortChangedListener() {
			@Override
			public void onChanged(Coordinateport visibleCoorPort, Coordinateport borderPort) {
				// Position is the left edge over the scrollable span: border width 1000, visible
				// width 200 and left 400 give 400 / 800 = 0.5. With the whole range visible and
				// left 0 this is 0/0 = NaN, which the int cast turns into progress 0.
				float current = visibleCoorPort.left;
				float total = borderPort.width() - visibleCoorPort.width();
				float progress = current / total;
				seekBar.setProgress((int) (seekBar.getMax() * progress));
			}
		});
	}

	@Override
	public void recoverData(Bundle savedInstanceState) {
		// A restored instance reads id and state from the bundle keys onSaveInstanceState writes.
		if (savedInstanceState != null) {
			recordId = savedInstanceState.getString("recordId");
			state = savedInstanceState.getString("diagnose");

		} else {
			if (getIntent() != null) {
				recordId = getIntent().getStringExtra("recordId");
				state = getIntent().getStringExtra("diagnose");
			}

			// Only the fresh-start path checks for a missing id.
			if (recordId == null) {
				showToast("缺少记录信息");
				closeCurrentActivity(null);
			}
		}
	}

	@Override
	public void onRightBtnClick(View view) {
		showShareDialog(null, null, null, null, null);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public Object onTaskExecute(TaskWebAsync mAsyncTask, String url,
			Map<String, String> hParams) {
		// The detail and file-path queries share one parser and return a ModelWebResp, the AF
		// query returns the raw JSON string, and the diagnosis query uses the TX request and
		// parser; an unknown tag yields null.
		if (TASK_TAG_QUERY_XZ_RECORD_DETAIL.equals(mAsyncTask.getTag())) {
			String jsonData = WebHttpRequest.sendPostWebRequest(url, hParams);
			ModelWebResp modelWebResp = WebHttpAnalyse
					.analyseQueryUserXzRecordDetailRespData(jsonData);

			return modelWebResp;
		} else if (TASK_TAG_QUERY_QN_FILE_URL.equals(mAsyncTask.getTag())) {
			String jsonData = WebHttpRequest.sendPostWebRequest(url, hParams);
			ModelWebResp modelWebResp = WebHttpAnalyse
					.analyseQueryUserXzRecordDetailRespData(jsonData);

			return modelWebResp;
		}else if (TASK_TAG_QUERY_AF_FILE_URL.equals(mAsyncTask.getTag())) {
			String jsonData = WebHttpRequest.sendPostWebRequest(url, hParams);

			return jsonData;
		}
		else if (TASK_ECG_DIAGNOSE_RESULT.equals(mAsyncTask.getTag())) {
			String jsonData = WebHttpRequest.sendTXPostWebRequest(url, hParams);
			WebTXResult webResult = WebHttpTxAnalyse
					.analyseBaseRespData(jsonData,ModelEcgDiagnoseResult.class);
			return webResult;
		}
		return null;
	}

	/**
	 * 查询心电记录详情
	 * */
	public void queryXzRecordDetail() {
		// 设置参数
		Map<String, String> hParams = new HashMap<String, String>();
		hParams.put("userId", obtainUserId());
		hParams.put("id", recordId);

		// Posts userId and record id; the reply is handled by queryXzRecordDetailComplete through
		// this tag.
		TaskWebAsync mAsyncTask = new TaskWebAsync(
				WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/xz/record/queryMobileUserXzRecordDetail.do",
				TASK_TAG_QUERY_XZ_RECORD_DETAIL, hParams);
		mAsyncTask.setOnTaskListener(this);
		mAsyncTask.execute(0);
	}

	private void queryXzRecordDetailComplete(Object resultObject) {
		try {
			// Any failure here, such as a wrong cast, a null rate string or a non-numeric AF
			// series count, reaches the catch below, which shows a toast and closes the dialog.
			ModelWebResp modelWebResp = (ModelWebResp) resultObject;
			if ("SUCC".equals(modelWebResp.getTransStates())) {
				if (modelWebResp.getResultObject() instanceof ModelUserXzRecord) {
					userXzRecord = (ModelUserXzRecord) modelWebResp
							.getResultObject();

					if(userXzRecord != null) {
						// Measure time is held in seconds.
						int seconds = userXzRecord.getMeasureTime().intValue();
						String time = ToolsTimeFormat.secToTime(seconds);
						measureTimeTV.setText(time);
						measureTime2TV.setText(time);

						//用以查询心律的文件总数
						totalFileCount = seconds / (30 * 60) + 1;

						// Each file covers 1800 seconds, so 3700 seconds gives 3700 / 1800 + 1 = 3
						// files. The time label is then set for file 0 segment 0.
						refreshEcgNowTime(0);

						// Rate strings are cut at the first '.', so "72.6" shows as "72bpm"; a
						// string with no dot, or one starting with '.', is shown whole.
						if( userXzRecord.getAvgXlResult().indexOf(".") > 0 ){
							measureRateTV.setText(userXzRecord.getAvgXlResult().substring(0, userXzRecord.getAvgXlResult().indexOf(".")) + "bpm");
						}else {
							measureRateTV.setText(userXzRecord.getAvgXlResult() + "bpm");
						}

						if( userXzRecord.getAvgXlResult().indexOf(".") > 0 ){
							avgRateTV.setText(userXzRecord.getAvgXlResult().substring(0, userXzRecord.getAvgXlResult().indexOf(".")) + "bpm");
						}else {
							avgRateTV.setText(userXzRecord.getAvgXlResult()  + "bpm");
						}

						if( userXzRecord.getMaxXlResult().indexOf(".") > 0 ){
							maxRateTV.setText(userXzRecord.getMaxXlResult().substring(0, userXzRecord.getMaxXlResult().indexOf(".")) + "bpm");
						}else {
							maxRateTV.setText(userXzRecord.getMaxXlResult()  + "bpm");
						}

						if( userXzRecord.getMinXlResult().indexOf(".") > 0 ){
							minRateTV.setText(userXzRecord.getMinXlResult().substring(0, userXzRecord.getMinXlResult().indexOf(".")) + "bpm");
						}else {
							minRateTV.setText(userXzRecord.getMinXlResult() + "bpm");
						}

						// Only WAIT_DIAGNOSE writes a placeholder; a non-empty diagnosis result
						// later overwrites resultTV.
						if ("WAIT_DIAGNOSE"
								.equals(userXzRecord.getMeasureDoctorState())) {
							resultTV.setText("等待医生判读存疑心电图");
						} else if ("HAS_DIAGNOSE".equals(userXzRecord
								.getMeasureDoctorState())) {

						}

						// The diagnosis request and the waveform load start together; on first
						// load both indexes are still 0.
						getEcgDiagnoseResult(userXzRecord.getMeasureFileMd5());

						//绘制波形
						showEcgData(userXzRecord.getMeasureFileMd5(), currentFileIndex, currentShowIndex);

						String afKey=userXzRecord.getMeasureFileMd5();
						// The AF query is sent only when the AF series count parses above zero and
						// the MD5 key is non-empty; it asks for the key plus _af_0001.csv in
						// bucket ecgdiag001.
						if(Integer.parseInt(userXzRecord.getAfSeries())>0 && afKey != null && !"".equals(afKey)){
							queryAFFileUrl("ecgdiag001",afKey+"_af_0001.csv");
						}
					}else {
						measureTimeTV.setText("");
						measureTime2TV.setText("");
						measureRateTV.setText("0bpm");
						avgRateTV.setText("0bpm");
						maxRateTV.setText("0bpm");
					}
				} else {
					showToast("加载数据失败");
					closeProgressDialog();
				}
			} else {
				showToast("加载数据失败");
				closeProgressDialog();
			}
		} catch (Exception e) {
			showToast("服务异常!");
			closeProgressDialog();
		}
	}

	/**
	 * 刷新当前时间
	 *
	 * @param progress [ 0 .. 1 ]
	 */
	private void refreshEcgNowTime(float progress) {
		if (userXzRecord != null && userXzRecord.getMeasureTime() != 0) {
			//总偏移 = 时间段的偏移 + 十分钟的偏移 + 10(毫秒) * 点数 * 进度
			int currentShowDetaTime = currentFileIndex * 30 * 60 * 1000 + currentShowIndex * 10 * 60 * 1000;
			// Offset in ms: 30 minutes per file, 10 minutes per segment, 10 ms per point. E.g.
			// file 1, segment 2, 60000 points, progress 0.5: 1,800,000 + 1,200,000 + 300,000 =
			// 3,300,000 ms, 55 minutes after the start time.
			int dotmsec = (int) ( progress * ( floatEcgList.size() * 10 ) ); //毫秒
			long currentDetaTime = currentShowDetaTime + dotmsec;
			String time = sdf
					.format((userXzRecord.getMeasureStartTime().getTime() + currentDetaTime));

			tvNow.setText(time);
		}
	}

	/**
	 * 展示一段波形（十分钟）
	 *
	 * @param fileName  文件名前缀，一般是 MD5
	 * @param fileIndex 每半小时 1 个文件
	 *
	 */
	private void showEcgData(String fileName, int fileIndex,
			int showIndex) {
		// fileIndex 0 gives <md5>_TOTAL_0001_FILTER.csv; the file number is one-based and
		// zero-padded to four digits.
		final String ecgName = fileName + "_TOTAL_"
				+ String.format("%04d", (fileIndex + 1))
				+ "_FILTER.csv";
		final String localEcgFilePath = ToolsFileOperation
				.obtainAppRootPath() + File.separator + ecgName;

		File filePath = new File(localEcgFilePath);
		// A CSV already in the app root is used directly; otherwise its zipped copy is downloaded
		// from KS3.
		if (filePath.exists()) {
			// file2FloatList must run before the indexes are updated, because it compares the new
			// segment against the previous currentShowIndex and currentFileIndex to decide whether
			// to reread the file.
			file2FloatList(showIndex, localEcgFilePath);

			refreshEcgView();

			currentFileIndex = fileIndex;
			currentShowIndex = showIndex;

			// Only the last file can end early: a final segment of 30000 points, under 60000,
			// marks the end.
			if (currentFileIndex == (totalFileCount - 1)
					&& floatEcgList.size() < tenMDotCount) {
				isShowEnd = true;
			} else {
				isShowEnd = false;
			}

			refreshEcgNowTime(0);

		} else {
			final String ecgNameZip = ecgName + ".zip";
			final String localEcgFilePathZip = ToolsFileOperation.obtainAppRootPath() + File.separator + ecgNameZip;

			File filePathZip = new File(localEcgFilePathZip);
			// Downloads into the zip path under the app root; on success the archive is unpacked
			// into its own folder, where the CSV path above expects it.
			GetObjectResponseHandler downloadResponseHandler = new GetObjectResponseHandler(
					filePathZip, KS3Tools.mBucketname, ecgNameZip) {
				@Override
				public void onTaskStart() {
				}

				@Override
				public void onTaskSuccess(int statusCode, Header[] headers,
						GetObjectResult result) {
					LogUtil.e("onTaskSuccess");
					File file = result.getObject().getFile();

					try {
						LogUtil.e("--------UnZipFolder");
						ToolsZip.UnZipFolder(file.getAbsolutePath(), file.getParent());
						LogUtil.e("--------readEcgFile");
						file2FloatList(showIndex, localEcgFilePath);
						LogUtil.e("--------refreshEcgView");
						refreshEcgView();

						// Same state update as the cached branch, done only after parsing and
						// drawing succeed.
						currentFileIndex = fileIndex;
						currentShowIndex = showIndex;

						if (currentFileIndex == (totalFileCount - 1)
								&& floatEcgList.size() < tenMDotCount) {
							isShowEnd = true;
						} else {
							isShowEnd = false;
						}

						refreshEcgNowTime(0);
					} catch (Exception e) {
						// Unzip, read or parse errors keep the previous indexes and chart, show a
						// toast and close the dialog.
						e.printStackTrace();
						showToast("心电图加载失败");
						closeProgressDialog();
					}

				}

				@Override
				public void onTaskFailure(int statusCode, Ks3Error error,
						Header[] headers, Throwable t, File response) {
					LogUtil.e("onTaskFailure");
					// After a failed download the indexes and chart stay as they were.
					showToast("心电图加载失败");
					closeProgressDialog();
				}

				@Override
				public void onTaskFinish() {

				}

				@Override
				public void onTaskProgress(double progress) {

				}

				@Override
				public void onTaskCancel() {

				}
			};
			KS3Tools.downloadFile(ecgNameZip, downloadResponseHandler);
		}
	}

	/**
	 * Keeps the whole current file in ecgDataStrList and copies one segment into floatEcgList. By
	 * operator precedence the reread test is (0,0) or (0,2) or ((2,0) and currentFileIndex > 0),
	 * pairing the new showIndex with the old currentShowIndex: first load, stepping forward into a
	 * new file, or stepping back into the previous one. Moves within one file reuse the cached
	 * lines.
	 */
	private void file2FloatList(int showIndex, String localEcgFilePath) {
		// 读取文件中心电数据
		if ((showIndex == 0 && currentShowIndex == 0)
				|| (showIndex == 0 && currentShowIndex == 2)
				|| (showIndex == 2 && currentShowIndex == 0) && currentFileIndex > 0) {
			//首次加载或切换到其他文件时重新读取文件
			ecgDataStrList.clear();
			ecgDataStrList.addAll(ToolsFileOperation
					.readEcgFile(localEcgFilePath));

		}

		floatEcgList.clear();
		//这里每次最多10分钟数据
		int dataStartIndex = showIndex * tenMDotCount;
		int dataEndIndex = (showIndex + 1) * tenMDotCount < ecgDataStrList.size() ?
				(showIndex + 1) * tenMDotCount : ecgDataStrList.size();

		LogUtil.e("--------str > float");
		for (int i = dataStartIndex; i < dataEndIndex; i++) {
			// Float.valueOf throws NumberFormatException on a line that is not a number.
			floatEcgList.add(Float.valueOf(ecgDataStrList.get(i)));

		}
	}

	/**
	 * Wraps each sample as a point with only its Y value, draws noise marks but no R peaks,
	 * replaces the chart data and renders once. Closing the dialog here ends every successful
	 * load.
	 */
	private void refreshEcgView() {
		ECGPointValue[] ecgPointValues = new ECGPointValue[floatEcgList.size()];
		LogUtil.e("--------float > ECGPointValue ");
		for(int i=0; i<floatEcgList.size(); i++) {
			ECGPointValue pointValue= new ECGPointValue();
			pointValue.setCoorY(floatEcgList.get(i));
			ecgPointValues[i] = pointValue;
		}
		LogUtil.e("--------float > ECGPointValue 结束");
		ECGPointContainer container = ECGPointContainer.create(ecgPointValues);
		container.setDrawRpeak(false);
		container.setDrawNoise(true);
		ECGChartData chartData = ECGChartData.create(container);
		ecgChartView.setChartData(chartData);

		LogUtil.e("--------applyRenderUpdate");
		ecgChartView.applyRenderUpdate();

		LogUtil.e("--------closeProgressDialog");
		closeProgressDialog();
	}

	/**
	 * Asks the diagnosis service about the record whose remote name is the measure-file MD5; the
	 * reply goes to queryEcgDiagnoseResultComplete.
	 */
	private void getEcgDiagnoseResult(String recordName) {

		// 设置参数
		Map<String, String> hParams = new HashMap<String, String>();
		hParams.put("record_remote_name", recordName);

		TaskWebAsync mAsyncTask = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/srm/record/record_detail",
				TASK_ECG_DIAGNOSE_RESULT, hParams);
		mAsyncTask.setOnTaskListener(this);
		mAsyncTask.execute(0);
	}

	//查询房颤文件地址
	public void queryAFFileUrl(String bucket,String filename ) {
		// 设置参数
		Map<String, String> hParams = new HashMap<String, String>();
		hParams.put("bucket", bucket);
		hParams.put("fileName", filename);
		// Unlike the other requests this one goes to HTTP_BASE_URL.
		TaskWebAsync mAsyncTask = new TaskWebAsync(
				WebHttpRequest.HTTP_BASE_URL + "/mobile/user/xz/record/selectFilePath.do",
				TASK_TAG_QUERY_AF_FILE_URL, hParams);
		mAsyncTask.setOnTaskListener(this);
		mAsyncTask.execute(0);

	}


	@Override
	public void onTaskCancel(TaskWebAsync mAsyncTask) {
	}

	@Override
	public void onTaskStart(TaskWebAsync mAsyncTask) {
		if (TASK_TAG_QUERY_XZ_RECORD_DETAIL.equals(mAsyncTask.getTag())) {

		} else if (TASK_TAG_QUERY_QN_FILE_URL.equals(mAsyncTask.getTag())) {

		} else if (TASK_TAG_QUERY_AF_FILE_URL.equals(mAsyncTask.getTag())) {

		}
		else if (TASK_ECG_DIAGNOSE_RESULT.equals(mAsyncTask.getTag())) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the two keys that recoverData reads back.
		if (outState != null) {
			outState.putString("recordId", recordId);
			outState.putString("diagnose", state);
		}
	}

	@Override
	public void onLeftBtnClick(View view) {
		// Closes only when the clicked view's id matches the title view's id.
		if (view.getId() == R.id.paxz_app_title) {
			closeCurrentActivity(null);
		}
	}

	@Override
	public void onTaskFinished(TaskWebAsync mAsyncTask, Object resultObject) {
		// Routes each finished task to its handler by tag.
		if (TASK_TAG_QUERY_XZ_RECORD_DETAIL.equals(mAsyncTask.getTag())) {
			queryXzRecordDetailComplete(resultObject);
		} else if (TASK_TAG_QUERY_QN_FILE_URL.equals(mAsyncTask.getTag())) {
			onQueryUrlComplete(resultObject);
		}else if (TASK_TAG_QUERY_AF_FILE_URL.equals(mAsyncTask.getTag())) {
		}
	else if (TASK_ECG_DIAGNOSE_RESULT.equals(mAsyncTask.getTag())) {
			queryEcgDiagnoseResultComplete(resultObject);
		}
	}


	private void queryEcgDiagnoseResultComplete(Object resultObject) {
		// Code 0 means success; any other code leaves the views unchanged.
		WebTXResult webResult = (WebTXResult) resultObject;
		if (webResult.code == 0) {
			ModelEcgDiagnoseResult dResult = (ModelEcgDiagnoseResult) webResult.result;

			if(dResult!=null ){
				if(!TextUtils.isEmpty(dResult.getDiagnosis_result())) {
					resultTV.setText("" + dResult.getDiagnosis_result());
				}
				// The AF detail replaces the ecgExtraContent text, and the other result is then
				// appended to whatever the view already holds.
				if(!TextUtils.isEmpty(dResult.getAf_diagnosis_detail())) {
					ecgExtraContent.setText(dResult.getAf_diagnosis_detail());
				}
				if(!TextUtils.isEmpty(dResult.getXl_diagnosis_result())) {
					ecgExtraContent.setText(ecgExtraContent.getText() + dResult.getXl_diagnosis_result());
				}

				// A row is added for each non-zero count, e.g. 5 normal series adds a row "正常："
				// "5组"; rows are only appended, never removed here.
				if(dResult.getNormal_series() != 0 ){
					addAIResultView(resultshowTV,normalTV,"正常：",dResult.getNormal_series() + "组");
				}

				if(dResult.getAf_series() != 0 ){
					addAIResultView(resultshowTV,afTV,"疑似房颤：" , dResult.getAf_series() + "组" );
				}

				if(dResult.getNoisy_series() != 0 ){
					addAIResultView(resultshowTV,noisyTV,"噪音：",dResult.getNoisy_series() + "组");
				}

				if(dResult.getOthers_series() != 0 ){
					addAIResultView(resultTV,errorTV,"存疑：",dResult.getOthers_series() + "组");
				}


				// The listener reads pdfurl at click time, so it uses the latest stored URL; an
				// empty URL shows a toast instead of opening ActivityPDF.
				pdfurl = dResult.getPdfurl();
				tvWatchReport.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(TextUtils.isEmpty(pdfurl)) {
							showToast("暂无报告");
							return;
						}
						Intent intent = new Intent(ActivityXinzhangRecordDetail.this, ActivityPDF.class);
						intent.putExtra("pdf_url", pdfurl);
						startActivity(intent);
					}
				});

			}
		}
	}

	/**
	 * 添加AI结果视图
	 */
	private void addAIResultView(TextView resultshowTV,TextView resultTV,String result, String series) {
		// Builds a horizontal row from two new TextViews, label first, then count, and appends it
		// to llAIResult.
		TextView resultshowTV1 = new TextView(this);
		TextView resultTV1 = new TextView(this);

		resultshowTV1.setText(result);
		resultTV1.setText(series);

		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.addView(resultshowTV1);
		rowLayout.addView(resultTV1);

		llAIResult.addView(rowLayout);

	}

    private void log(String content) {
        // Logs at error level under the JS_cloud tag.
        Log.e("JS_cloud", content);
    }

	private TextView tvWatchReport;

	/**
	 * Report URL from the latest diagnosis result, read by the report button.
	 */
	private String pdfurl;

	/**
	 * File downloaded by Glide in onQueryUrlComplete and deleted in onDestroy.
	 */
	private File imageCacheFile;

	/**
	 * Reduces the path to its last '/' segment: "a/b/c" becomes "c", and "a/b/" becomes "b"
	 * because split drops trailing empty strings; a null path becomes "null.png". The URL arrives
	 * later through onQueryUrlComplete, so the return value is always an empty string.
	 */
	private String queryUrl(String path) {
		log("queryUrl : " + path);
		if (path != null) {
			String[] split = path.split("/");
			if (split != null && split.length > 0) {
				path = split[split.length - 1];
			}
		}
		// 设置参数
		Map<String, String> hParams = new HashMap<String, String>();
		hParams.put("bucketName", "ecgdiag001");
		hParams.put("fileName", path + ".png");
		TaskWebAsync mAsyncTask = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/app/obtainQnK3FilePath.do",
				TASK_TAG_QUERY_QN_FILE_URL, hParams);
		mAsyncTask.setOnTaskListener(this);
		mAsyncTask.execute(0);
		return "";
	}

	/**
	 * Expects the result object to be the image URL string; Glide downloads it to a file kept in
	 * imageCacheFile, and both success and failure close the dialog. A wrong cast or null response
	 * goes to the catch.
	 */
	private void onQueryUrlComplete(Object resultObject) {
		try {
			ModelWebResp modelWebResp = (ModelWebResp) resultObject;
			log("queryUrl : " + ", ModelWebResp : " + modelWebResp.toString());
			if ("SUCC".equals(modelWebResp.getTransStates())) {

				final String imageUrl = (String) modelWebResp.getResultObject();
				log("queryUrl : " + ", url : " + imageUrl);

				Glide.with(this)
						.load(imageUrl)
						.downloadOnly(new SimpleTarget<File>() {
							@Override
							public void onResourceReady(@NonNull final File resource, @Nullable Transition<? super File> transition) {
								imageCacheFile = resource;
								closeProgressDialog();
							}

							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								super.onLoadFailed(errorDrawable);
								showToast("没有找到心电图文件");
								closeProgressDialog();
							}
						});
			} else {
				showToast("图片加载失败");
				closeProgressDialog();
			}
		} catch (Exception e) {
			log("queryUrl : " + ", Exception : " + e.toString());
			showToast("图片加载失败");
			closeProgressDialog();
		}
	}

	/**
	 * Writes the bitmap as PNG to a timestamped file under /sdcard/, deleting any file with that
	 * name first; PNG is lossless, so the quality value 90 does not change the output. Errors are
	 * only printed.
	 */
	private void saveBitmap(Bitmap b) {
		Log.e("test", "保存图片...............................");
		String picName = "paxz" + System.currentTimeMillis() + ".png";
		File picFile = new File("/sdcard/", picName);
		if (picFile.exists()) {

			picFile.delete();
		}
		FileOutputStream fos;

		try {
			fos = new FileOutputStream(picFile);
			b.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			Log.i("test", "已经保存...............................");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
