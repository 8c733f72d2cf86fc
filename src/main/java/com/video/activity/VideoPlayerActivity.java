/*
 * Plays a video in a fixed landscape screen and, a few seconds after playback starts, fetches a
 * list of promotional images as JSON and shows them in a rolling pager above the video. The source
 * is the launching Intent's data URI, or, when there is none, a serialized VideoSource extra, in
 * which case the play history in shared preferences is updated as well. Messages bounce between a
 * background HandlerThread (SubHandler) and the main thread (MyHandler) to count seconds until the
 * image fetch fires. A screen observer pauses playback when the screen turns off and resumes it on
 * the other two screen events.
 */
package com.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.twyy.video.R;
import com.video.model.Image;
import com.video.model.Images;
import com.video.model.PlayHistory;
import com.video.model.VideoSource;
import com.video.tool.AssetsCopyTool;
import com.video.tool.DownLoadManager;
import com.video.tool.ExitApplication;
import com.video.tool.RollViewPager;
import com.video.tool.ScreenObserver;
import com.video.utils.HttpManager;
import com.video.utils.SharedPreferenceManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoPlayerActivity extends Activity{

	private VideoView videoView;
	
	private Uri uri;

	private boolean isLocalSource = false;
	
	private VideoSource videoSource;
	
	private ScreenObserver mScreenObserver;

	private List<PlayHistory> playHistories;
	
	private static final String TAG = null;
	
	private int playTime;
	
	private String imageRollUrl =  "http://203.0.113.10:8080/apk/yyvodnew/asc/twyy/splb/splbjson";
	
	private LinearLayout mViewPagerLay;
	
	private LinearLayout videoLineTop;
	
	private List<Image> imagelist;
	
	private HttpManager httpManager;
	
	protected Dialog mDialog;
	
	private Handler mHandler;
	
	private SubHandler subHandler = null;
	
	private int time;
	
	// 记录播放进度，播放到第5秒时加载轮播图
	private Runnable run = new Runnable() {
		int buffer;
		int currentPosition;
		int duration;

		@Override
		public void run() {
			// Integer division turns milliseconds into whole seconds, so any position from 5000 to
			// 5999 ms triggers getUrlData, and each such run starts another fetch.
			currentPosition = videoView.getCurrentPosition();
			duration = videoView.getDuration();
			// playTime only changes while the screen is on, so after it turns off it keeps the
			// last position seen, which the screen callbacks log.
			PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (ScreenObserver.isScreenOn(manager)) {
				playTime = currentPosition;
			}
			if (currentPosition / 1000 == 5) {
				getUrlData();
			}
			buffer = videoView.getBufferPercentage();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.video_view);
		
		ExitApplication.getInstance().addActivity(this);
		initImageLoader(this);
		
		mViewPagerLay= findViewById(R.id.videoviewpagerto);
		videoLineTop=findViewById(R.id.video_line_top);
		// initData has to run before initVideo, because initVideo sends the first tick to
		// subHandler, which is created there.
		initData();
		initVideo();
	}
	
	private void initData(){
		httpManager=HttpManager.getInstance();
		
		
		// The loaded list is kept in memory and written back whole by savePlayHistory.
		playHistories = SharedPreferenceManager.loadArray(this);
		
		// SubHandler handles messages on this thread's looper; onDestroy quits it.
		HandlerThread ht = new HandlerThread("srx-ssthread");
        ht.start();
		
        // Built on the main thread with no looper argument, MyHandler is bound to the main looper,
        // so its handling may touch views.
        mHandler = new MyHandler();
        subHandler = new SubHandler(ht.getLooper());
        
	}
	
	private void initVideo(){
		
	
		
		videoView = findViewById(R.id.video_view);
		
		videoView.setMediaController(new MediaController(this)); 
		
		// A data URI on the Intent takes priority; only without one is the VideoSource extra read
		// and the play history saved.
		Uri uri = getIntent().getData();
		
		if(uri == null)
		{
			isLocalSource = true;
			videoSource = (VideoSource)getIntent().getSerializableExtra("videoSource");
			if(!videoSource.isNet())
			{
				File file = new File(videoSource.getUrl());
				// A missing local file ends setup here, so playback, the tick loop, the screen
				// observer and history saving are all skipped.
				if (!file.exists()) { 
					
			          Toast.makeText(this, "视频文件路径错误", Toast.LENGTH_SHORT).show();
			          return; 
			    } 
				videoView.setVideoPath(file.getAbsolutePath());
			}else
			{
				uri = Uri.parse(videoSource.getUrl());
				videoView.setVideoURI(uri);
			}
			
		}else
		{
			videoView.setVideoURI(uri);
		}

		videoView.start();

		// Starts the tick loop: SubHandler increments time and sends it to MyHandler as the
		// message code, and MyHandler asks for the next tick 1000 ms later. Ticks 1 to 5 arrive at
		// roughly 0, 1, 2, 3 and 4 seconds; tick 5 shows the top bar and fetches images without
		// asking for another tick, so the loop ends there.
		subHandler.sendEmptyMessage(2);
		videoView.requestFocus();
		
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			
			@Override
			public void onScreenOn() {
				
				doSomethingOnScreenOn();
			}
			
			@Override
			public void onScreenOff() {
			
				doSomethingOnScreenOff();
			}
			
			@Override
			public void onScreenPresent() {
				
				doSomethingOnScreenPresent();
			}

			
		});
		
		// 保存视频播放记录
		if (isLocalSource) {
			savePlayHistory();
		}
	}

	/**
	 * Both the present and the on event resume playback; playTime is only logged.
	 */
	protected void doSomethingOnScreenPresent() {
		Log.i(TAG, "Screen is Present====" + playTime);
		videoView.start();
		
	}

	/**
	 * VideoView keeps its position while paused, so the start() in the other screen callbacks
	 * continues from here.
	 */
	protected void doSomethingOnScreenOff() {
		Log.i(TAG, "Screen is off====" + playTime);
		videoView.pause();
		
		
	}

	protected void doSomethingOnScreenOn() {
		Log.i(TAG, "Screen is on====" + playTime);
		videoView.start();
	}

	/**
	 * Entries are matched by name and the loop does not stop at the first hit, so every entry with
	 * that name gets the new time. With no match, or with an empty list, a new entry holding name,
	 * URL, time and net flag is appended, and then the whole list is saved.
	 */
	private void savePlayHistory() {
		
		if (playHistories != null && playHistories.size() > 0) { // 存在播放记录且不为空，遍历播放记录，找到视频，更新播放时间，没找到添加
			boolean isSave = false;
			for (int i = 0; i < playHistories.size(); i++) { // 更新
				if (playHistories.get(i).getName()
						.equals(videoSource.getName())) {
					playHistories.get(i).setPlayTime(new Date());
					isSave = true;
				}
			}
			if (!isSave) { // 添加
				PlayHistory playHistory = new PlayHistory();
				playHistory.setName(videoSource.getName());
				playHistory.setPath(videoSource.getUrl());
				playHistory.setPlayTime(new Date());
				playHistory.setNet(videoSource.isNet());
				playHistories.add(playHistory);
			}
		} else { // 不存在记录，添加
			PlayHistory playHistory = new PlayHistory();
			playHistory.setName(videoSource.getName());
			playHistory.setPath(videoSource.getUrl());
			playHistory.setPlayTime(new Date());
			playHistory.setNet(videoSource.isNet());
			playHistories.add(playHistory);
		}
		SharedPreferenceManager.saveArray(this, playHistories);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
		}
		// Quitting the looper ends the background thread and drops any tick still pending.
		subHandler.getLooper().quit();
	}
	
	@Override
	public void onConfigurationChanged(Configuration c)
	{
		super.onConfigurationChanged(c);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
		}else
		{
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			{
				
			}
		}
	}

    
    private void getUrlData(){
		
    	// Each call runs a new task, so each call with a non-empty result adds another pager to
    	// the layout.
    	new InitImageData().execute((Void) null);
	}
    
    private class InitImageData extends AsyncTask<Void, Void, List<Image>> {
		
		@Override
		protected void onPreExecute() {
			
			
		}

		@Override
		protected List<Image> doInBackground(Void... arg0) {
		
			
			// Runs off the main thread; the response text is then parsed into Images with Gson.
			String  jsonDataStr=httpManager.getImageUrl(imageRollUrl);  //网络获取解析
			
			Type type = new TypeToken<Images>() {
		    }.getType();
		    Gson gson = new Gson();
		   
			Images images = null;
			try {
				images =gson.fromJson(jsonDataStr, type);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			
		    // On a parse error or a null parse result the list is empty, so onPostExecute adds
		    // nothing.
		    imagelist=images != null ? images.getList() : new ArrayList<Image>();
			
			return imagelist;
		}
		
		

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(List<Image> imagelist) {
			
			
				// An empty list leaves the layout unchanged.
				if(!imagelist.isEmpty()){
					RollViewPager mViewPager =new RollViewPager(VideoPlayerActivity.this,null,0,
							0, 
							new RollViewPager.OnPagerClickCallback(){
								
								public void onPagerClick(int position){
									
									
									// Status picks the click action: "1" opens the medium link
									// with ACTION_VIEW, "2" downloads the download link through
									// DownLoadManager, "3" shows the upgrade dialog, and any other
									// value does nothing.
									if(imagelist.get(position).getStatus().equals("1")){
										
										Uri uri = Uri.parse(imagelist.get(position).getMedium());
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(intent);
										   
									}else if(imagelist.get(position).getStatus().equals("2")){
										DownLoadManager.downLoadApk(VideoPlayerActivity.this, imagelist.get(position).getDownload());
										
									}else if(imagelist.get(position).getStatus().equals("3")){
										upDate();
									}
									
									
									
								}
					}, new RollViewPager.OnCloseBtnClickCallback() {
						
						@Override
						public void onBtnClick() {
							
							// Closing hides the whole top bar that MyHandler made visible on tick
							// 5.
							videoLineTop.setVisibility(View.GONE);
							
							
						}
					},true 
					);
				 // Picture URLs are copied in list order, so pager position i matches imagelist
				 // entry i in the click callback.
				 ArrayList<String>imaList=new ArrayList<String>();
				 for(Image image:imagelist){
					imaList.add(image.getPicture());
				 }
				
				mViewPager.setUriList(imaList);
				mViewPager.startRoll();
				mViewPagerLay.addView(mViewPager);
			
				
			}

		
		}
	}
    
	//升级软件
    private void upDate(){
  	  
  	  // The positive button is labelled no and only dismisses mDialog, which is assigned before
  	  // the dialog is shown. The negative button, labelled yes, copies the packaged asset and
  	  // starts its install.
  	  AlertDialog.Builder builder = new AlertDialog.Builder(this) ; 
	    builder.setTitle("升级软件") ; 
	    builder.setMessage("是否升级为专业版？") ; 
	    builder.setPositiveButton("否", new
	DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) { 
	      mDialog.dismiss();
	    } 
	    }) ; 

	    builder.setNegativeButton("是", new DialogInterface.OnClickListener() {

	    public void onClick(DialogInterface dialog, int which) { 
	      String result = AssetsCopyTool.copy(VideoPlayerActivity.this);
	      // This is false for both null and an empty string, so install only receives a real path.
	      if(!"".equals(result) && result != null)
	      {
	    	  File file = new File(result);
	    	  AssetsCopyTool.install(VideoPlayerActivity.this,file);
	      }
	    } 
	    }) ; 
	    mDialog = builder.create() ; 
	    mDialog.show();
  	  
    }
    
    /**
     * Configures the process-wide ImageLoader singleton, once per onCreate: loading threads run
     * two steps below normal priority, only one size of each image is cached in memory, disc cache
     * files are named by MD5, and the newest queued task is processed first.
     */
    public static void initImageLoader(Context context) {
    	
    	
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)              
                .writeDebugLogs()                          
                .build();
        
        ImageLoader.getInstance().init(config);
    }
    
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.v(TAG, "$$$$$$Myhandler--2id==" + Thread.currentThread().getId());
        	// Codes 5 and 60 show the top bar and fetch images, and 60 first drops any other
        	// queued 60 messages. Every other code schedules the next tick on the background
        	// thread 1000 ms later.
        	if(msg.what==5){
        		  videoLineTop.setVisibility(View.VISIBLE);
        		  getUrlData();
        		
        	 }else if(msg.what == 60){
        		 mHandler.removeMessages(msg.what);
        		 videoLineTop.setVisibility(View.VISIBLE);
        		 getUrlData();
        	 }else{
        		 
        		 subHandler.sendEmptyMessageDelayed(2, 1000);
        	 }
           

        }
    }
    
    class SubHandler extends Handler {

        int percent = 0;
		private int currentPosition;
        public SubHandler(Looper looper) {
        	super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "$$$$$$progress thread--id==" + Thread.currentThread().getId());
            	// Each code-2 tick increments time and forwards it as the message code; the fifth
            	// tick, for example, sends 5.
            	if(msg.what==2){
            		    time++;
            		  
            	        mHandler.sendEmptyMessage(time);
            	}
        }
    }
    
    
    
   
}
