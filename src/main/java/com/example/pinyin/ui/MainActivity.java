/*
 * Shows a swipeable gallery of cards, each paired with a sound clip, plus a seek bar and three
 * labels, all driven by one shared position p. onCreate first asks the update service for a result
 * and adds the ad banner. It then looks up the views and picks a size class from the screen
 * height. Next it pairs each image with its sound in data and only then builds the adapter.
 * Swiping the gallery or releasing the seek bar updates p, the adapter's selected index, the other
 * control and the label sizes, and the read button plays the clip at p.
 */
package com.example.pinyin.ui;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pinyin.R;
import com.example.pinyin.ui.widget.GalleryView;
import com.example.pinyin.utit.ImageAdapter;
import com.ixvivel.AdView;
import com.ixvivel.IUpdateListener;
import com.ixvivel.TheConnect;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {

	private TextView zhengti ;
	private TextView yunmu;

	private TextView recommend;

	private TextView shengmu;

	private ImageButton read;
	private SeekBar seekWeight;
	/**
	 * Position shared by the gallery, seek bar, labels and read button; it starts at 0.
	 */
	private int p;
	/**
	 * Card images in display order; index i must line up with mp3[i], since onCreate pairs them by
	 * position. The 59 entries split into the three ranges settext uses: 0 to 20, 21 to 44 and 45
	 * to 58.
	 */
	private int[] img = new int[] { R.drawable.b,
			R.drawable.p, R.drawable.m, R.drawable.f, R.drawable.d,
			R.drawable.t, R.drawable.n, R.drawable.l, R.drawable.g,
			R.drawable.k, R.drawable.h, R.drawable.j, R.drawable.q,
			R.drawable.x,R.drawable.zh,R.drawable.sh,R.drawable.r,R.drawable.z,R.drawable.c,R.drawable.s,R.drawable.w,
			
			R.drawable.a, R.drawable.o, R.drawable.e, R.drawable.i,
			R.drawable.u2, R.drawable.u,
			R.drawable.ai, R.drawable.ei, R.drawable.ui, R.drawable.ao,
			R.drawable.ou, R.drawable.iu, R.drawable.ie, R.drawable.ue,R.drawable.er,
			R.drawable.an,R.drawable.en, R.drawable.in, R.drawable.un,R.drawable.un2,
			R.drawable.ang, R.drawable.eng, R.drawable.ing, R.drawable.ong,
			R.drawable.zhi,R.drawable.chi,R.drawable.ri,R.drawable.zi,R.drawable.ci,R.drawable.si,R.drawable.wu,R.drawable.yi,R.drawable.yu,R.drawable.yue,R.drawable.yuan,R.drawable.yin,R.drawable.yun,R.drawable.ying};
	/**
	 * Sound clips read by the same index as img; this array must be at least as long as img, or
	 * the pairing loop runs past its end.
	 */
	private int[] mp3 = new int[] {

	R.raw.b,
			R.raw.p, R.raw.m, R.raw.f, R.raw.d, R.raw.t, R.raw.n, R.raw.l,
			R.raw.g, R.raw.k, R.raw.h, R.raw.j, R.raw.q, R.raw.x,R.raw.zh,R.raw.sh,R.raw.r,R.raw.z,R.raw.c,R.raw.s,R.raw.w,
			R.raw.a, R.raw.o, R.raw.e, R.raw.i, R.raw.u, R.raw.u2,
			R.raw.ai, R.raw.ei, R.raw.ui, R.raw.ao, R.raw.ou, R.raw.iu,
			R.raw.ie, R.raw.ue2, R.raw.er, R.raw.an, R.raw.en, R.raw.in,
			R.raw.un, R.raw.un2, R.raw.ang, R.raw.eng, R.raw.ing, R.raw.ong,R.raw.zhi,R.raw.chi,R.raw.ri,R.raw.zi,R.raw.ci,R.raw.si,R.raw.wu,R.raw.yi,R.raw.yu,R.raw.yue,R.raw.yuan,R.raw.yin,R.raw.yun,R.raw.ying};

	private MediaPlayer play;
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private GalleryView gallery;
	private ImageAdapter adapter;
	/**
	 * Size class 1, 2 or 3, set in initview from the screen height and passed to ImageAdapter.
	 */
	private int x;
	/**
	 * Time in milliseconds of the last Back press that showed the toast; 0 means there has been
	 * none yet.
	 */
	private long exitTime  = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
	
		setContentView(R.layout.activity_main);
		TheConnect.getInstance(this).update(MainActivity.this, new IUpdateListener() {

			@Override
			public void onUpdateReturned(int returnCode) {


				// Codes 0 and 1 each open a dialog, and any other code is ignored.
				switch(returnCode){


				case 0:

					TheConnect.getInstance(getApplicationContext()).showUpdateDialog(MainActivity.this); 
					break;

				case 1:
					// The bind dialog appears only when binding is enabled.
					if(TheConnect.getInstance(MainActivity.this).isBindEnable()){

						TheConnect.getInstance(getApplicationContext()).showBindDialog(MainActivity.this); 
					}
					

					break;


				default:
					break;
				}
			}
		});
		initAd();
	       
		// initview must run before the adapter is built, because it sets x, and before any
		// listener calls settext, because it finds the labels.
		initview();
		// Builds one map per card with keys img and mp3, which the adapter reads when drawing.
		for (int i = 0; i < img.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", img[i]);
			map.put("mp3", mp3[i]);
			data.add(map);
		}
		adapter = new ImageAdapter(this, data,x);
		gallery.setAdapter(adapter);
		read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				play_star(p);
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps p, the adapter's selection, the seek bar and the labels in step.
				// setProgress only reaches onProgressChanged, not onStopTrackingTouch, so it does
				// not loop back into the gallery.
				p = position;
				Log.d("p", "p===" + p);
				adapter.notifyDataSetChanged(position);
				set_seekbar(position);
				settext(p);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
			seekWeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekbar) {
					// 移动结束后触发该事件
					p = seekbar.getProgress();
					gallery.setSelection(p);
					settext(p);
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {

				}

				@Override
				public void onProgressChanged(SeekBar arg0, int arg1,
						boolean arg2) {

				}
			});
			recommend.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true on ACTION_DOWN keeps the gesture, so ACTION_UP arrives. The
					// text stays yellow while pressed and turns white when the offers list opens
					// on release.
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						recommend.setTextColor(Color.YELLOW);
						return true;
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						recommend.setTextColor(Color.WHITE);
						TheConnect.getInstance(getApplicationContext()).showAppOffers(MainActivity.this, false);
						return false;
					}
					return false;
				}
			});

		}

		private void initview() {
			gallery = (GalleryView) findViewById(R.id.mygallery);
			read = (ImageButton) findViewById(R.id.read);
			seekWeight = (SeekBar) findViewById(R.id.seekWeight);
			shengmu = (TextView) findViewById(R.id.shengmu);
			yunmu = (TextView) findViewById(R.id.yunmu);
			zhengti = (TextView) findViewById(R.id.zhengti);
			recommend = (TextView)findViewById(R.id.recommend);

			 // The offers link is hidden whenever the service reports that ads are off.
			 if(!TheConnect.getInstance(getApplicationContext()).isShowAd()){  
				 Log.d("isShowAd", "isShowAd="+TheConnect.getInstance(getApplicationContext()).isShowAd());
		            recommend.setVisibility(View.GONE);  
		        }  
			// Applies the sizes for the starting p of 0, so shengmu starts enlarged.
			settext(p);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			Log.d("width", "width===" + width);
			Log.d("height", "height===" + height);
			// The height in pixels picks the class: 1280 gives 3 and 854 gives 2. Exactly 800
			// gives 1, because the test is strictly greater.
			if (height > 960) {
				x = 3;
			} else if (height > 800 && height <= 960) {
				x = 2;
			} else {
				x = 1;
			}

		}

		private void play_star(int p) {
			// A new player is created on every press, and its completion listener stops and
			// releases it once the clip ends.
			play = MediaPlayer.create(this,  mp3[p]);
			play.start();
			play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer play) {
					if (play != null) {
						play.stop();
						play.release();
					}
				}
			});
		}

		/**
		 * Here x is a gallery position, not the size class field.
		 */
		private void set_seekbar(int x) {
			seekWeight.setProgress(x);
		}

		/**
		 * Enlarges one of the three labels by index: 20 or less enlarges shengmu, 21 to 44
		 * enlarges yunmu, and above 44 enlarges zhengti. Exactly one branch runs for any index.
		 */
		private void settext(int position) {
			if (position <= 20) {
				shengmu.setTextSize(20);
				yunmu.setTextSize(15);
				zhengti.setTextSize(15);
			}
			if (position <= 44 && position > 20) {
				shengmu.setTextSize(15);
				yunmu.setTextSize(20);
				zhengti.setTextSize(15);
			}
			if (position > 44) {
				shengmu.setTextSize(15);
				yunmu.setTextSize(15);
				zhengti.setTextSize(20);
			}
		}
		/**
		 * Adds a full-width ad view with a black background to adlayout, sets its text colours,
		 * then sets the ad-free points to 1.
		 */
		private void initAd(){
			Log.d("initAd", "initAd");
			LinearLayout layout = (LinearLayout)findViewById(R.id.adlayout);

			AdView adViewLayout = new AdView(this);
					adViewLayout.setBgColor(Color.BLACK);    
					((TextView)adViewLayout.findViewById(2)).setTextColor(Color.WHITE);
					((TextView)adViewLayout.findViewById(3)).setTextColor(Color.GRAY); 
					 RelativeLayout.LayoutParams adViewLayoutParams = 
							    new RelativeLayout.LayoutParams(
							            RelativeLayout.LayoutParams.MATCH_PARENT, 
							            RelativeLayout.LayoutParams.WRAP_CONTENT);
							        adViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE); 

							        layout.addView(adViewLayout, adViewLayoutParams); 
									TheConnect.getInstance(getApplicationContext()).setAdFreePoints(1); 
		}

		@Override
		public void onResume() {
			super.onResume();
			// Paired with the call in onPause so the analytics agent sees when this screen is
			// shown and hidden.
			MobclickAgent.onResume(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		
		@Override
		protected void onDestroy() {  
		       System.out.println("SecondActivity--->onDestory"); 
		        // Requests a push ad from the service before the activity is torn down.
		        TheConnect.getInstance(getApplicationContext()).getPushAd();  
		        super.onDestroy();  
		    }  
		 @Override
		 public boolean onKeyDown(int keyCode, KeyEvent event) {   
		        if (keyCode == KeyEvent.KEYCODE_BACK			
		                && event.getAction() == KeyEvent.ACTION_DOWN) { 
		            // A press more than 2000 ms after exitTime only shows the toast and restarts
		            // the window. For example, presses at t and t+1500 close the screen, while
		            // presses at t and t+2500 just show the toast twice. Because exitTime starts
		            // at 0, the first press never closes it.
		            if ((System.currentTimeMillis() - exitTime) > 2000) { 
		                Toast.makeText(getApplicationContext(),    
		                        R.string.back_two, Toast.LENGTH_SHORT).show(); 
		                exitTime = System.currentTimeMillis();   
		            } else { 
		                finish(); 
		            } 
		            // Back is consumed in both branches, so the default handling never runs for
		            // it.
		            return true;   
		        } 
		         
		        return super.onKeyDown(keyCode, event);   
		    } 
	}
