/*
 * Runs a title-selection screen: thirteen full-screen pages sit side by side in a horizontal
 * scroller, where eight pages carry a title or banner button and five host ad views, with a dot
 * indicator and next/prev buttons kept in step with the page. The finger-up snap, the arrow
 * buttons and the delayed runnable all find the page the same way, as the scroll X divided by the
 * display width and rounded to the nearest page. Picking a title stores its tag, sets up its data
 * and fades a white overlay in before MainActivity starts; onStart fades that overlay out again.
 * On create and on resume it also fetches ad flags and coin prices with OkHttp in background tasks
 * and saves them through A_Data.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

import net.zucks.view.AdBanner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleView extends Activity implements  Animation.AnimationListener{
	/**
	 * Chooses what onAnimationEnd does: 1 hides the progress view and replays the fade, and any
	 * other value opens MainActivity. start_animation resets it to 0.
	 */
	private int animation_tag = 0;
	/**
	 * Parallel lists filled by icon_set, so index i of each describes page i: the page image
	 * drawable name (an empty string marks an ad page), the title header drawable name, and the
	 * description text.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> descriptions = new ArrayList<String>();
    private Handler handler = new Handler();
    /**
     * Posted by startAutoScroll. It reads the scroll offset only when it runs, so the snap uses
     * where the scroller has got to after the delay rather than where the finger left it.
     */
    private final Runnable scroll_runnable = new Runnable(){
        @Override
        public void run(){
        	float x = horizontalScrollView.getScrollX();
            scroll_position_adjust(x);
        }
    };
	/**
	 * One string per page, indexed by page number, with the filled dot at that page's position.
	 * Its 13 entries match the 13 pages icon_set builds and the page == 12 checks that hide the
	 * next button.
	 */
	private final String[] page_indicator = {"　●　○　○　○　○　○　○　○　○　○　○　○　○　", "　○　●　○　○　○　○　○　○　○　○　○　○　○　", "　○　○　●　○　○　○　○　○　○　○　○　○　○　",
											 "　○　○　○　●　○　○　○　○　○　○　○　○　○　", "　○　○　○　○　●　○　○　○　○　○　○　○　○　", "　○　○　○　○　○　●　○　○　○　○　○　○　○　",
											 "　○　○　○　○　○　○　●　○　○　○　○　○　○　", "　○　○　○　○　○　○　○　●　○　○　○　○　○　", "　○　○　○　○　○　○　○　○　●　○　○　○　○　",
											 "　○　○　○　○　○　○　○　○　○　●　○　○　○　",
												"　○　○　○　○  ○　○　○　○　○　○　●　○　○　",
                                                "　○　○　○　○　○　○　○　○　○　○　○　●　○　",
                                                "　○　○　○　○  ○　○　○　○　○　○　○　○　●　",
	};
	int before_page = 0;
	HorizontalScrollView horizontalScrollView;
	RelativeLayout relativeLayout;
	private ADG adg;
    /**
     * Which ad slot set_ad fills next. It cycles 0..4, so each of the five ad pages icon_set
     * creates gets a different slot.
     */
    private int ad_count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_layout);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adg = new ADG(this);
        adg.setLocationId("ADG_LOCATION_ID");
        adg.setAdFrameSize(ADG.AdFrameSize.RECT);
        adg.setAdListener(new AdListener());

		ImageView header = (ImageView)findViewById(R.id.header_image);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();

        // The header height is this fraction of the screen width; for example, a width of 1080 px
        // gives (int)(1080 × 0.209375) = 226 px.
        float per = 0.209375f;
		Point hardwareSize = A_Util.getHardwareSize(this);
        params.width = hardwareSize.x;
		params.height = (int)((float)params.width*per);

        header.setLayoutParams(params);

        ImageButton button = (ImageButton)findViewById(R.id.next_button);

        ImageButton prev_button = (ImageButton)findViewById(R.id.prev_button);
        // The screen starts on page 0, so there is nothing to go back to.
        prev_button.setVisibility(View.INVISIBLE);

		init_tutlial();

		getCoin();
	}

	public void on_click_item(View v){
		// The tag is a decimal string: 0–6 pick a title and 999 picks the add-on banner. A
		// non-numeric tag throws NumberFormatException here.
		int tag = Integer.parseInt(v.getTag().toString());
		// Saved before the switch, so a tap on 999 is also recorded as the selection.
		A_Data.saveGIntData(this, "select_title", tag);
		switch (tag){
		case 0:
			A_Data.init_app_data(this,"love_a");
			break;
		case 1:
			A_Data.init_app_data(this,"love_b");
			break;
		case 2:
			A_Data.init_app_data(this,"love_c");
			break;
		case 3:
			A_Data.init_app_data(this,"love_d");
			break;
		case 4:
			A_Data.init_app_data(this,"love_e");
			break;
		case 5:
			A_Data.init_app_data(this,"love_f");
			break;
		case 6:
			A_Data.init_app_data(this,"love_g");
			break;
		case 999:
            // If the add-on app is present, its entry activity is launched by explicit class name
            // and this screen closes; otherwise its download page opens in a browser.
            if (A_Util.check_and_write_addon_flg(this, "jp.sugarapps.situationkareshi")){
				Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.setAction(Intent.CATEGORY_LAUNCHER);
		        intent.setClassName("jp.sugarapps.situationkareshi", "jp.sugarapps.situationkareshi.LogoActivity");
                startActivity(intent);
                finish();
			}else{
				Uri uri = Uri.parse("http://bit.ly/1iPr6UR");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(i);
			}
			return;
		}
		// The fade runs for every title tag and unmatched tags, so it always ends in
		// MainActivity. 999 returns above without it.
		start_animation();
	}
	/**
	 * Fades the full-screen white overlay from transparent to opaque over 2 s. Fill-after keeps it
	 * white, and this activity is the listener, so onAnimationEnd carries the flow on.
	 */
	private void start_animation(){
		animation_tag = 0;
		TextView front = (TextView) findViewById(R.id.front);
		// Clickable, so the overlay consumes taps that reach it while the fade runs.
		front.setClickable(true);
		front.setBackgroundColor(0xffffffff);
		AlphaAnimation animation_front = new AlphaAnimation(0.0f, 1.0f);
		animation_front.setDuration(2000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation_tag == 1){
			findViewById(R.id.progress).setVisibility(View.INVISIBLE);
			start_animation();
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onStart() {
		// Reverse fade from opaque white to clear, revealing the pages. The null listener keeps
		// onAnimationEnd from launching MainActivity when this fade ends.
		super.onStart();
		TextView front = (TextView) findViewById(R.id.front);
		front.setBackgroundColor(0xffffffff);
		AlphaAnimation animation_front = new AlphaAnimation(1.0f, 0.0f);
		animation_front.setDuration(2000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(null);
		front.startAnimation(animation_front);
	}

	@Override
    public void onDestroy(){
        // Lets ImobileSdkAd release state tied to this activity before the normal teardown.
        ImobileSdkAd.activityDestory();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the ADG ad that onPause paused. get_http refreshes the ad flags on every
        // resume, not only the first.
        if (adg != null)
        {
            adg.start();
        }

        get_http();
        // The flag is saved before the tutorial is shown, so the movie tutorial appears only on
        // the first resume that finds it unset.
        if (!A_Data.loadBooleanDataGB(this, "tutorial", false)) {
            A_Data.saveBooleanDataGB(this, "tutorial", true);

            show_tutorial();
        }
    }

    @Override
    public void onPause()
    {
        if (adg != null)
        {
            adg.pause();
        }
        super.onPause();
    }

	private void init_tutlial(){
		TextView indicator = (TextView) findViewById(R.id.indicator);
		indicator.setText(page_indicator[0]);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
    	horizontalScrollView.setHorizontalScrollBarEnabled(false);
    	horizontalScrollView.setFillViewport(true);
		// The touch listener only schedules a snap when the finger lifts; scrolling itself stays
		// with the scroll view.
		horizontalScrollView.setOnTouchListener(new MyOnTouch());


		relativeLayout  = (RelativeLayout) findViewById(R.id.relativeayout);

		//icon表示させる
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				icon_set();
			}
		});
	}
    public void startAutoScroll(){
    	// Uses a 50 ms delay. Another call before the first one runs posts a second copy, and
    	// scroll_position_adjust clears that copy with removeCallbacks.
    	handler.postDelayed(scroll_runnable, 50);		     
    }	
    private void scroll_position_adjust(float x){
        // Cancels any other pending snap, so a burst of up/cancel events ends in one adjustment.
        handler.removeCallbacks(scroll_runnable); 
    	
    	/*画像一個のwidthを取得*/
    	Point point = A_Util.getDisplaySize(this);
    	// Each page is one display width wide. Adding half a width before the integer division
    	// rounds to the nearest page: with width 1080, x 1700 gives (540+1700)/1080 = 2.07, so
    	// page 2 and a snap to 2160; x 1600 gives 1.98, so page 1 and a snap to 1080.
    	final float scroll_vx = point.x;

    	/*スクロール位置の調整*/
        final int scroll_to = (int)((scroll_vx*0.5f + x)/scroll_vx)*point.x;

        /*現在のページを求める*/
    	int page = (int)((scroll_vx*0.5f + x)/scroll_vx);

    	// Indicatorを現在のページに対応したものに切り替える
    	page = Math.min(page_indicator.length, page);
    	TextView indicator = (TextView) findViewById(R.id.indicator);
    	indicator.setText(page_indicator[page]);

        ImageButton next_bt = (ImageButton)findViewById(R.id.next_button);
        ImageButton prev_bt = (ImageButton)findViewById(R.id.prev_button);
        next_bt.setVisibility(View.VISIBLE);
        prev_bt.setVisibility(View.VISIBLE);
        // The first page hides prev, the last page (12) hides next, and every other page shows
        // both.
        if (page == 0){
            prev_bt.setVisibility(View.INVISIBLE);
        }else if(page == 12){
            next_bt.setVisibility(View.INVISIBLE);
        }

        // Scrolls only when the view is not already on a page boundary, so a settled view is not
        // animated again.
        if((int)x!=scroll_to){                 
        	runOnUiThread( new Runnable() {
					@Override
					public void run() {
						horizontalScrollView.smoothScrollTo(scroll_to, 0);
					}
        	});
        }
    }

    /**
     * Moves one page right of the rounded current page. For example, x 1080 on a 1080 px screen
     * gives page 1, then page 2 with a target of 2160. The indicator index is capped at 12.
     */
    public void next_click(View v){
        float x = horizontalScrollView.getScrollX();
        Point point = A_Util.getDisplaySize(this);
        float scroll_vx = point.x;
        int page = (int)((scroll_vx*0.5f + x)/scroll_vx);
        page += 1;
        final int scroll_to = page*point.x;

        TextView indicator = (TextView) findViewById(R.id.indicator);
        page = Math.min(page_indicator.length-1, page);
        indicator.setText(page_indicator[page]);

        horizontalScrollView.smoothScrollTo(scroll_to, 0);

        ImageButton next_bt = (ImageButton)findViewById(R.id.next_button);
        ImageButton prev_bt = (ImageButton)findViewById(R.id.prev_button);
        next_bt.setVisibility(View.VISIBLE);
        prev_bt.setVisibility(View.VISIBLE);
        if (page == 0){
            prev_bt.setVisibility(View.INVISIBLE);
        }else if (page == 12){
            next_bt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirrors next_click but moves one page left. The prev button it hangs on is hidden on page 0
     * by the same visibility rules.
     */
    public void prev_click(View v){
        float x = horizontalScrollView.getScrollX();
        Point point = A_Util.getDisplaySize(this);
        float scroll_vx = point.x;
        int page = (int)((scroll_vx*0.5f + x)/scroll_vx);
        page -= 1;
        if (page > page_indicator.length-1) {
            page = page_indicator.length -1;
        }
        final int scroll_to = page*point.x;

        TextView indicator = (TextView) findViewById(R.id.indicator);
        page = Math.min(page_indicator.length, page);
        indicator.setText(page_indicator[page]);

        horizontalScrollView.smoothScrollTo(scroll_to, 0);

        ImageButton next_bt = (ImageButton)findViewById(R.id.next_button);
        ImageButton prev_bt = (ImageButton)findViewById(R.id.prev_button);
        next_bt.setVisibility(View.VISIBLE);
        prev_bt.setVisibility(View.VISIBLE);
        if (page == 0){
            prev_bt.setVisibility(View.INVISIBLE);
        }else if(page == 12){
            next_bt.setVisibility(View.INVISIBLE);
        }
    }

 
    /*
     * Snaps the scroll view to a page once the finger is lifted
     */
    public class MyOnTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return pageFlip(v, event);
		}

		/**
		 * Up, cancel and outside events each schedule the snap. Returning false in every case
		 * leaves the event for the scroll view, so dragging and flinging still work.
		 */
		public boolean pageFlip(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE: {
				startAutoScroll();
				break;
			}
			default:
				// Reached for every other action, including each move event during a drag.
				MyLog.show(this,"OTHER");
				break;
			}
			return false;
		}
   }
    
	/**
	 * Builds one page per entry of the three parallel lists. Page i gets a left margin of i ×
	 * display width, so it sits at scroll X i × width, which is the mapping all the page
	 * arithmetic assumes.
	 */
	private void icon_set(){
		items.add("love_a_title_img");
		items.add("");

		items.add("love_g_title_img");
		items.add("");

		items.add("kinenbi_title_img");
		items.add("situkare_banner_img");

		items.add("amemuchi_title_img");
		items.add("");

		items.add("syoya_title_img");
		items.add("");

		items.add("love_e_title_img");
		items.add("");

		items.add("love_f_title_img");

		titles.add("love_a_title_header");
		titles.add("sponsord");

		titles.add("love_g_title_header");
		titles.add("sponsord");

		titles.add("kinenbi_title_header");
		titles.add("sponsord");

		titles.add("amemuchi_title_header");
		titles.add("sponsord");

		titles.add("syoya_title_header");
		titles.add("sponsord");

		titles.add("love_e_title_header");
		titles.add("sponsord");

		titles.add("love_f_title_header");

		descriptions.add(getString(R.string.reversible_description));
		descriptions.add("");

		descriptions.add(getString(R.string.reversible_description));
		descriptions.add("");

		descriptions.add(getString(R.string.kinenbi_description));
		descriptions.add("");

		descriptions.add(getString(R.string.amemuchi_description));
		descriptions.add("");

		descriptions.add(getString(R.string.syoya_description));
		descriptions.add("");

		descriptions.add(getString(R.string.love_e_description));
		descriptions.add("");

		descriptions.add(getString(R.string.love_f_description));

		Point point = A_Util.getDisplaySize(this);
		int camera_width = point.x;
		int camera_height = point.y;

		BitmapFactory.Options options = new BitmapFactory.Options();
	    // A bounds-only decode fills outWidth and outHeight without loading the pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource( getResources(), R.drawable.love_a_title_img, options );
	    options.inSampleSize = ImageResize(options, camera_width, camera_height);
	    options.inJustDecodeBounds = false;
	    float width = options.outWidth;
	    float height = options.outHeight;
	    final float x_per = camera_width/width;
	    final float y_per = camera_height/height;
	    final float per;
	    // Takes the larger ratio, so the scaled image covers the screen in both directions.
	    if(x_per > y_per){
	    	per = x_per;
	    }else{
	    	per = y_per;
	    }
	    width *= per;
	    height *= per;
		int count = 0;
		// Button tags for the non-ad pages in order: pages 0, 2, 4, 5, 6, 8, 10 and 12 get 0, 6,
		// 1, 999, 2, 3, 4 and 5. count advances only on non-ad pages, and on_click_item maps these
		// tags to title data or the add-on.
		int[] pos_no = {0, 6, 1, 999, 2, 3, 4, 5};
	    for(int i = 0; i < items.size(); i++){
	    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			View view = inflater.inflate(R.layout.select_page, null);
			view.setTag(""+i);
			view.setBackgroundColor(0x00000000);
			RelativeLayout.LayoutParams param_view = 
		    		new RelativeLayout.LayoutParams(point.x, point.y);   
			param_view.setMargins(point.x*i, 0,0,0);
			ImageView title = (ImageView) view.findViewById(R.id.title_image);
			ImageView image = (ImageView) view.findViewById(R.id.page);
			TextView text = (TextView) view.findViewById(R.id.description);
			text.setText(descriptions.get(i));
			int title_res = getResources().getIdentifier(titles.get(i), "drawable", getPackageName());
			title.setImageResource(title_res);
			
			Button button = (Button) view.findViewById(R.id.click_button);
			// An empty image name makes an ad page: its button and image are removed from the
			// layout, and set_ad fills the next ad slot into it.
			if(items.get(i).equals("")){
				button.setVisibility(View.GONE);
				image.setVisibility(View.GONE);
				set_ad(view);
			}else{		
				button.setTag(""+pos_no[count]);
				int res = getResources().getIdentifier(items.get(i), "drawable", getPackageName());
				image.setImageResource(res);
				count++;
			}
			relativeLayout.addView(view, param_view);
	    }
	}

	public void on_click_close(View v){
		horizontalScrollView.setVisibility(View.INVISIBLE);
	}

    /**
     * Picks the sample size from the shorter side, rounded: landscape bitmaps divide height by
     * reqHeight, and the others divide width by reqWidth. A 3000×4000 image for a 1080×1920 screen
     * gives round(3000/1080) = 3, while an image within both limits stays at 1.
     */
    public static int ImageResize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }
    /**
     * Fills one ad page according to ad_count, then advances it modulo 5. Slots 0 and 4 add an
     * AdBanner centred under the title image with a 16 px top margin, slot 1 shows the shared ADG
     * view, slot 2 adds nothing, and slot 3 shows an ImobileSdkAd inline spot.
     */
    private void set_ad(View view){
        if (ad_count == 0){
            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.relativeayout);
            AdBanner adview = new AdBanner(this, "ZUCKS_FRAME_ID");
            relative.addView(adview);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)adview.getLayoutParams();
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            param.addRule(RelativeLayout.BELOW, R.id.title_image);
            param.setMargins(0, 16, 0, 0);
            adview.setLayoutParams(param);
            adview.setFocusable(false);
            adview.load();
        }else if (ad_count == 1) {
            FrameLayout adContainer = (FrameLayout) view.findViewById(R.id.ad_container);
            adContainer.setVisibility(View.VISIBLE);
            // adg is a single view, so it can sit in only one container. With five ad pages and a
            // five-step cycle, only one page reaches this slot.
            adContainer.addView(adg);
        }else if(ad_count == 2){


        }else if (ad_count == 3){
            ImobileSdkAd.registerSpotInline(this, "IMOBILE_PUBLISHER_ID", "IMOBILE_MEDIA_ID", "IMOBILE_SPOT_ID");
            ImobileSdkAd.start("IMOBILE_SPOT_ID");
            RelativeLayout imobile = (RelativeLayout)view.findViewById(R.id.imobile);
            imobile.setVisibility(View.VISIBLE);
            ImobileSdkAd.showAd(this, "IMOBILE_SPOT_ID", imobile);

        }else if (ad_count == 4){
            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.relativeayout);
            AdBanner adview = new AdBanner(this, "ZUCKS_FRAME_ID");
            relative.addView(adview);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)adview.getLayoutParams();
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            param.addRule(RelativeLayout.BELOW, R.id.title_image);
            param.setMargins(0, 16, 0, 0);
            adview.setLayoutParams(param);
            adview.setFocusable(false);
            adview.load();

        }
        ad_count = (ad_count+1)%5;
    }

    /**
     * Fetches a JSON document and stores its integer imobile and nend fields through set_data.
     * Network, parse and null errors are printed and swallowed, and the task returns null, so a
     * failure leaves the stored flags as they were.
     */
    private void get_http(){
        new MyAsyncTask() {
            @Override
            protected String doInBackground(Void... params) {
                String res = null;
                try {
                    // run blocks on the network, which is why it is called inside doInBackground.
                    String result = run("http://ads.example/judgment_love/lovetun_android_ad.html");
                    JSONObject resJson = new JSONObject(result);

                    int i_mobile = resJson.getInt("imobile");
                    int nend = resJson.getInt("nend");

                    set_data(i_mobile, nend);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return res;
            }
        }.execute();
    }

    /**
     * Persists both flags with A_Data.saveIntDataGB and logs them. It is called from the
     * background task, not from the UI thread.
     */
    private void set_data(int android_imobile, int android_nend){

        A_Data.saveIntDataGB(this,"android_imobile",android_imobile);
        A_Data.saveIntDataGB(this,"android_nend",android_nend);
        Log.v("Comment", "imobile:"+android_imobile);
        Log.v("Comment", "nend:"+android_nend);

        /*
        imobile, nend Flgを書き込む
        */

    }

    OkHttpClient client = new OkHttpClient();
    /**
     * Synchronous GET on the shared client that blocks until the whole body is read as a string.
     * It must stay off the main thread, where Android rejects network calls.
     */
    public String run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    public void on_click_backup(View v){
        Intent intent = new Intent(this, WebViewController.class);
        startActivity(intent);
    }

    /**
     * Logs the ADG callbacks. After a failure it starts loading again, except for the
     * request-limit, no-connection and no-ad errors, where no immediate restart is made.
     */
    class AdListener extends ADGListener
    {
        private static final String TAG = "ADGListener";

        @Override
        public void onReceiveAd()
        {
            Log.d(TAG, "Received an ad.");
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode)
        {
            Log.d(TAG, "Failed to receive an ad.");

            switch (errorCode)
            {
                case EXCEED_LIMIT:
                case NEED_CONNECTION:
                case NO_AD:
                    break;
                default:
                    if (adg != null) {
                        adg.start();
                    }
                    break;
            }
        }

        @Override
        public void onClickAd()
        {
            Log.d(TAG, "Did click ad.");
        }
    }

    /**
     * Adds the tutorial view over the existing content at full width and height rather than
     * replacing the layout.
     */
    private void show_tutorial(){
        MovieTutorialView movieTutorialView = new MovieTutorialView(this);
        movieTutorialView.init(this);
        addContentView(movieTutorialView, new DrawerLayout.LayoutParams(
                        DrawerLayout.LayoutParams.FILL_PARENT,
                        DrawerLayout.LayoutParams.FILL_PARENT
                )
        );
    }

    /**
     * Builds a command object and hands it to getCoinAPI; a JSONException from put is only
     * printed.
     */
    private void getCoin(){
        JSONObject json = new JSONObject();
        try {
            json.put("command", "coin");
            json.put("folder", "lovetun");
            getCoinAPI(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getCoinAPI(final JSONObject json){

        new MyAsyncTask() {
            @Override
            protected String doInBackground(Void... params) {
                String res = null;
                try {
                    FormBody.Builder builder = new FormBody.Builder();
                    RequestBody post = builder.build();
                    // Posts a form body built from an empty builder. An IOException leaves res
                    // null for onPostExecute.
                    res = run("https://api.example/lovetunapp/Api/",post);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return res;
            }

            @Override
            protected void onPostExecute(String result) {
                try{

                    JSONObject resJson = new JSONObject(result);

                    if (resJson.has("status")){
                        if (resJson.getString("status").equals("success")){
                            JSONObject dic = resJson.getJSONObject("data");
                            String jsondata = dic.toString();
                            A_Data.saveString(TitleView.this,"coin_price",jsondata);
                        }else{
                            Log.v("Comment", "error1");
                        }
                    }else{
                        Log.v("Comment", "error2");
                    }
                } catch (JSONException | NullPointerException e) {
                    Log.v("Comment", "error3");
                    e.printStackTrace();
                }

            }

        }.execute();
    }

    /**
     * POST variant of run on the same client, and just as blocking.
     */
    public String run(String url, RequestBody post) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(post)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

}
